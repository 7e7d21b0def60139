/*
 * Forwards the preview surface's creation and destruction callbacks to the VideoRecorder it was
 * built with, which starts or stops its preview view.
 */
package jp.solretia.onboard.camera;

class CameraEventForwarder implements PreviewSurfaceListener {
    final VideoRecorder controller;

    CameraEventForwarder(VideoRecorder recorder) {
        controller = recorder;
    }

    @Override
    public void onSurfaceCreated() {
        controller.startPreviewView();
    }

    @Override
    public void onSurfaceDestroyed() {
        controller.stopPreviewView();
    }
}
