package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to open the list screen.
 */
class QuaternaryClickListener implements View.OnClickListener {

    final CameraActivityBase controller;

    QuaternaryClickListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.openListActivity();
    }
}
