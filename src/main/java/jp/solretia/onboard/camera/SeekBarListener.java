/*
 * Forwards seek bar events to PlayActivity. Progress changes go to onSeekProgress with the user
 * flag, and touch start and stop bracket a drag through beginSeekDrag and endSeekDrag.
 */
package jp.solretia.onboard.camera;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PlayActivity activity;
	
	SeekBarListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.onSeekProgress(progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.beginSeekDrag();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.endSeekDrag();
	}
	
}
