/*
 * Relays any preview size change to the activity's layoutPreview, whichever view changed.
 */
package jp.solretia.onboard.camera;

//境界点コールバックの転送
class CallbackForwarder implements OnSizeChangeListener {
	final CameraActivityBase target;
	CallbackForwarder(CameraActivityBase t) {
		target = t;
	}
	@Override
	public void onSizeChanged(CameraPreviewView v) {
		target.layoutPreview();
	}
}
