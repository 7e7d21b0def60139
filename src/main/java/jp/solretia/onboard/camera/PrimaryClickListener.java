package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to refresh the record mode.
 */
class PrimaryClickListener implements View.OnClickListener {

    final CameraActivityBase controller;

    PrimaryClickListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.refreshRecordMode();
    }
}
