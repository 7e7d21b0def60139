/*
 * Holds a CameraActivityBase and forwards every click, from whichever view it is set on, to
 * openListActivity.
 */
package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to open the list screen.
 */
class ListButtonListener implements View.OnClickListener {

    final CameraActivityBase controller;

    ListButtonListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.openListActivity();
    }
}
