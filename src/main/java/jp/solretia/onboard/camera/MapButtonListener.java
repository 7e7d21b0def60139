/*
 * Holds a CameraActivityBase and forwards every click, from whichever view it is set on, to
 * openMapActivity.
 */
package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to open the map screen.
 */
class MapButtonListener implements View.OnClickListener {

    final CameraActivityBase controller;

    MapButtonListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.openMapActivity();
    }
}
