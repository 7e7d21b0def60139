/*
 * Passes a codec list selection to RecordSettings.setCodec. Returning true lets the preference
 * keep the selected value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class CodecChangeListener implements Preference.OnPreferenceChangeListener {

    final RecordSettings settings;

    CodecChangeListener(RecordSettings parent) {
        this.settings = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // リスト値からコーデックに変換して保存
        this.settings.setCodec(newValue);
        return true;
    }
}
