/*
 * Routes a change of the sensor checkbox to the page and returns true so the preference keeps the
 * new value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class SensorPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final OtherSettingPage page;
	SensorPreferenceChangeListener(OtherSettingPage p) { page = p; }
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		page.onSensorChanged(newValue);
		return true;
	}
}
