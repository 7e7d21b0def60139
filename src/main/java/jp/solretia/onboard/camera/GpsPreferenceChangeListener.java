/*
 * Routes a change of the GPS checkbox to the page and returns true so the preference keeps the new
 * value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class GpsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final OtherSettingPage page;
	GpsPreferenceChangeListener(OtherSettingPage p) { page = p; }
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		page.onGpsChanged(newValue);
		return true;
	}
}
