/*
 * Passes a bitrate preference change to RecordSettings.setBitrate, which checks, saves and
 * broadcasts it. Returning true lets the preference keep the new value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class BitrateChangeListener implements Preference.OnPreferenceChangeListener {

    final RecordSettings settings;

    BitrateChangeListener(RecordSettings parent) {
        this.settings = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.settings.setBitrate(newValue);
        return true;
    }
}
