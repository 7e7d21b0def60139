package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.CameraActivityBase;

/**
 *	カメラ画面 (Activity)
 */
public class CameraActivity extends CameraActivityBase {

}
