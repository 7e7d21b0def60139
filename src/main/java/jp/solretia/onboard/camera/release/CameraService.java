package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.AbstractCameraService;
import jp.solretia.onboard.camera.CameraActionReceiver;

/**
 *	レコーダーサービス
 */
public class CameraService extends AbstractCameraService {
	/**
	 * 録画開始・停止ブロードキャストのレシーバ
	 */
	public static class Receiver extends CameraActionReceiver {
		
	}
}
