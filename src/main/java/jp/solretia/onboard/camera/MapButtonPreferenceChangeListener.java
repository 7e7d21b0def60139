/*
 * Routes a change of the map button position list to the page and returns true so the preference
 * keeps the new value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class MapButtonPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final OtherSettingPage page;
	MapButtonPreferenceChangeListener(OtherSettingPage p) { page = p; }
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		page.onMapButtonChanged(newValue);
		return true;
	}
}
