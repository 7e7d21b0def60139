package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to toggle the view mode.
 */
class SecondaryClickListener implements View.OnClickListener {

    final CameraActivityBase controller;

    SecondaryClickListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.toggleViewMode();
    }
}
