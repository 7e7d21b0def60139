/*
 * Holds a CameraActivityBase and forwards every click to toggleRecording; the clicked view itself
 * is never read.
 */
package jp.solretia.onboard.camera;

import android.view.View;

/**
 * Click handler that asks the controller to start or stop recording.
 */
class RecordButtonListener implements View.OnClickListener {

    final CameraActivityBase controller;

    RecordButtonListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.toggleRecording();
    }
}
