/*
 * Runnable that makes the VideoRecorder's overlay recompute its visible rectangle when it runs.
 */
package jp.solretia.onboard.camera;

class PendingUpdateRunnable implements Runnable {
    final VideoRecorder controller;

    PendingUpdateRunnable(VideoRecorder recorder) {
        controller = recorder;
    }

    @Override
    public void run() {
        controller.overlay.updateVisibleRect();
    }
}
