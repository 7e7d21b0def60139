/*
 * Passes a frame size list selection to RecordSettings.setFrameSize. Returning true lets the
 * preference keep the selected value.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;

class FrameSizeChangeListener implements Preference.OnPreferenceChangeListener {

    final RecordSettings settings;

    FrameSizeChangeListener(RecordSettings parent) {
        this.settings = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // リスト値からフレームサイズに変換して保存
        this.settings.setFrameSize(newValue);
        return true;
    }
}
