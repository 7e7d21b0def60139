/*
 * Seek bar listener that forwards only user-touch progress to
 * NumberPickerPreference.applySeekProgress.
 */
package jp.solretia.common.preference;

import android.widget.SeekBar;

class SeekListener implements SeekBar.OnSeekBarChangeListener {

  final NumberPickerPreference preference;

  SeekListener(NumberPickerPreference preference) {
    this.preference = preference;
  }

  // OnSeekBarChangeListener methods

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    // Progress set by code reports fromTouch false and is ignored, so the preference's own
    // setProgress calls do not loop back.
    if(fromTouch) {
      preference.applySeekProgress(progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
