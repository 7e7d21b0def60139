/*
 * Sends view mode button taps to PlayActivity.toggleViewMode, which swaps the areas holding the
 * video and the map.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener {
	final PlayActivity activity;

	ViewModeClickListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.toggleViewMode();
	}
}
