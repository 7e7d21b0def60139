package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to open the settings screen.
 */
class QuinaryClickListener implements View.OnClickListener {

    final CameraActivityBase controller;

    QuinaryClickListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.openPlayerActivity();
    }
}
