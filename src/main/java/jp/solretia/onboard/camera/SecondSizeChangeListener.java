/*
 * Recomputes where the preview and map go whenever the area 2 placeholder changes size, through
 * PlayActivity.layoutPreview, the same as for area 1.
 */
package jp.solretia.onboard.camera;

/**
 * 表示領域2のサイズが変わった.
 * 
 */
class SecondSizeChangeListener implements SizeChangeListener {

	final PlayActivity activity;

	/**
	 * 連携クラスを指定する.
	 * @param activity 連携クラス
	 */
	SecondSizeChangeListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewSizeChanged(SizeNotifyView view) {
		activity.layoutPreview();
	}

}
