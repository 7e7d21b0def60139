/*
 * Sets a SurfaceHolder to push-buffer type; SurfacePreviewRenderer applies this only below SDK 11,
 * before it registers its callback.
 */
package jp.solretia.onboard.camera;

import android.view.SurfaceHolder;

class SurfaceHolderWorkaround {
    final SurfacePreviewRenderer owner;

    SurfaceHolderWorkaround(SurfacePreviewRenderer owner_) {
        owner = owner_;
    }

    void applyBufferType(SurfaceHolder holder_) {
        holder_.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
}
