/*
 * A View that calls every registered OnSizeChangeListener with itself whenever its layout changes
 * or its size changes, so listeners can read its new dimensions. Every read and write of the
 * listener array locks on that array, so registering a listener and notifying listeners never
 * interleave.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.view.View;

import jp.solretia.common.codec.GrowableArray;

public class CameraPreviewView extends View {

    protected GrowableArray<OnSizeChangeListener> sizeListeners = new GrowableArray<OnSizeChangeListener>(OnSizeChangeListener.class);

    protected CameraPreviewView(Context context) {
        super(context);
        sizeListeners.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout notifies. Because onSizeChanged also notifies, one resize can
        // reach a listener twice, so listeners should tolerate repeated calls.
        if (changed) {
            synchronized (this.sizeListeners) {
                for (int i = 0; i < this.sizeListeners.size(); i++) {
                    this.sizeListeners.get(i).onSizeChanged(this);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this.sizeListeners) {
            for (int i = 0; i < this.sizeListeners.size(); i++) {
                this.sizeListeners.get(i).onSizeChanged(this);
            }
        }
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        synchronized (this.sizeListeners) {
            // A listener that is already registered is ignored, so each listener gets at most one
            // call per event.
            if (!this.sizeListeners.contains(listener)) this.sizeListeners.add(listener);
        }
    }
}
