/*
 * Passes a record folder change to RecordSettings.setFolder. Returning true lets the preference
 * keep the new value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class FolderChangeListener implements Preference.OnPreferenceChangeListener {

    final RecordSettings settings;

    FolderChangeListener(RecordSettings parent) {
        this.settings = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.settings.setFolder(newValue);
        return true;
    }
}
