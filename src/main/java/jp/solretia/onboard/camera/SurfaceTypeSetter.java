/*
 * Sets a SurfaceHolder to the push-buffer type; the stored backend reference is not used.
 */
package jp.solretia.onboard.camera;

import android.view.SurfaceHolder;

class SurfaceTypeSetter {
	final SurfacePreviewBackend preview;
	SurfaceTypeSetter(SurfacePreviewBackend p) { preview = p; }
	void setPushBuffersType(SurfaceHolder h) { h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); }
}
