/*
 * Callback that CameraPreviewView invokes, passing itself, after its size or layout changes.
 */
package jp.solretia.onboard.camera;

public interface OnSizeChangeListener {

    public void onSizeChanged(CameraPreviewView view);
}
