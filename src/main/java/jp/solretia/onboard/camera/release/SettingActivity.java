/*
 * Settings screen built from three setting groups. Each group uses the factory class below SDK
 * level 11 and the item class otherwise, and getSettings returns one shared array.
 */
package jp.solretia.onboard.camera.release;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.preference.SettingItem;
import jp.solretia.onboard.camera.OtherSettingFactory;
import jp.solretia.onboard.camera.RecordSettingFactory;
import jp.solretia.onboard.camera.SettingsActivityBase;
import jp.solretia.onboard.camera.UsageSettingFactory;

public class SettingActivity extends SettingsActivityBase {
	//バージョン毎の差し替え
	protected static SettingItem generalPrefs = AndroidVersion.sdkInt < 11 ? new RecordSettingFactory() : new RecordSettingItem();
	protected static SettingItem displayPrefs = AndroidVersion.sdkInt < 11 ? new OtherSettingFactory() : new OtherSettingItem();
	protected static SettingItem cameraPrefs = AndroidVersion.sdkInt < 11 ? new UsageSettingFactory() : new UsageSettingItem();
	
	/**
	 * Must stay below the three fields: static initializers run in order, so moving it above them
	 * would fill the array with nulls.
	 */
	static private SettingItem[] allPrefs = new SettingItem[] {
		generalPrefs,
		displayPrefs,
		cameraPrefs,
	};

	@Override
	protected SettingItem[] getSettings() {
		return allPrefs;
	}
	
}
