/*
 * Asks the controller to lay out the camera preview again each time the CameraPreviewView reports
 * a size or layout change.
 */
package jp.solretia.onboard.camera;

class ViewSizeChangeListener implements OnSizeChangeListener {

    final CameraActivityBase controller;

    ViewSizeChangeListener(CameraActivityBase controller) {
        this.controller = controller;
    }

    @Override
    public void onSizeChanged(CameraPreviewView view) {
        this.controller.layoutPreview();
    }
}
