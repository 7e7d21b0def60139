/*
 * Connects the shared application base to this build's concrete classes: the recorder service, the
 * camera, player, map, list and settings screens, and the preference store. createStorageManager
 * delegates to newAppDelegate so that a subclass can supply its own store.
 */
package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.BaseApplication;
import jp.solretia.onboard.camera.PreferenceStore;

public class App extends BaseApplication {
	@Override public Class getRecorderClass() {
		return CameraService.class;
	}
	@Override public Class getCameraActivityClass() {
		return CameraActivity.class;
	}
	//再生画面
	@Override public Class getPlayerClass() {
		return PlayActivity.class;
	}
	//地図
	@Override public Class getMapClass() {
		return MapActivity.class;
	}
	//リスト
	@Override public Class getListClass() {
		return ListActivity.class;
	}
	//設定画面
	@Override public Class getSettingsClass() {
		return SettingActivity.class;
	}
	/** 設定情報バッファ生成 */
	@Override protected PreferenceStore createStorageManager() {
		return newAppDelegate();
	}
	protected AppDelegate newAppDelegate() {
		return new AppDelegate(this);
	}
}
