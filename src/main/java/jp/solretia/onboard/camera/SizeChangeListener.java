/*
 * Callback that SizeNotifyView invokes, passing itself, whenever its size or layout changes.
 */
package jp.solretia.onboard.camera;

public interface SizeChangeListener {
    abstract public void onViewSizeChanged(SizeNotifyView view);
}
