/*
 * Opens the map screen when the map button is clicked, by handing the click to
 * PlayActivity.openMap.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class MapClickListener implements View.OnClickListener {
	final PlayActivity activity;

	MapClickListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openMap();
	}
}
