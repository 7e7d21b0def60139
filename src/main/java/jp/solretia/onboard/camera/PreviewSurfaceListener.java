package jp.solretia.onboard.camera;

//プレビューSurfaceのイベントリスナー

public interface PreviewSurfaceListener {

	//Surface作成の通知
	public void onSurfaceCreated();
	
	//Surface破棄の通知
	public void onSurfaceDestroyed();

}
