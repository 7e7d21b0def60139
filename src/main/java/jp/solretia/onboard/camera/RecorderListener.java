package jp.solretia.onboard.camera;

//===========================================================================================
//録画のリスナー
//===========================================================================================

public interface RecorderListener {

	//現在の方向と位置を通知
	public void onOrientationChanged(float[] orientation, float[] position);

	//録画エラーによる停止を通知
	public void onRecordError(int errorNo, boolean continued);
	
	//録画開始時の方向と位置、開始時刻を通知
	public void onRecordStarted(float[] orientation, float[] position, long startDatetime, long startTick);

}
