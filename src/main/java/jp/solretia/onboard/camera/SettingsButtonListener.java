/*
 * Forwards every click, whatever view it comes from, to the controller's openSettingsActivity.
 */
package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to open the settings screen.
 */
class SettingsButtonListener implements View.OnClickListener {

    final CameraActivityBase controller;

    SettingsButtonListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.openSettingsActivity();
    }
}
