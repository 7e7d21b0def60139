package jp.solretia.onboard.camera;

//===========================================================================================
//センサーリスナー
//===========================================================================================

public interface RecorderListener {

	//センサーの現在方向を通知
	public void onOrientationChanged(float[] R, float[] I);

	//センサーもフラグ変化を通知
	public void onFlagChanged(int new_flags, boolean result);
	
	//センサーの計測値をサンプリンコールバック
	public void onOrientationSampled(float[] R, float[] I, long delay, long time);

}
