/*
 * Passes a disk limit change to RecordSettings.setLimit. Returning true lets the preference keep
 * the new value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class LimitChangeListener implements Preference.OnPreferenceChangeListener {

    final RecordSettings settings;

    LimitChangeListener(RecordSettings parent) {
        this.settings = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.settings.setLimit(newValue);
        return true;
    }
}
