/*
 * Recomputes where the preview and map go whenever the area 1 placeholder changes size, by calling
 * PlayActivity.layoutPreview.
 */
package jp.solretia.onboard.camera;

/**
 * 表示領域1のサイズが変わった.
 * 
 */
class FirstSizeChangeListener implements SizeChangeListener {

	final PlayActivity activity;

	/**
	 * 連携クラスを指定する.
	 * @param activity 連携クラス
	 */
	FirstSizeChangeListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewSizeChanged(SizeNotifyView view) {
		activity.layoutPreview();
	}

}
