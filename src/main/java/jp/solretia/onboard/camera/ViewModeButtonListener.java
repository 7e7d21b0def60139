/*
 * Sends every click, whatever the view, to toggleViewMode on the controller passed at
 * construction.
 */
package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to toggle the view mode.
 */
class ViewModeButtonListener implements View.OnClickListener {

    final CameraActivityBase controller;

    ViewModeButtonListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.toggleViewMode();
    }
}
