/*
 * Turns a tap on the play button into PlayActivity.togglePause, which switches between playing and
 * paused.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
	final PlayActivity activity;

	PlayClickListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.togglePause();
	}
}
