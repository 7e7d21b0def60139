package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.OtherSettingPageInfo;

/**
 * Replaces OtherSettingPageInfo when the SDK is 11 or above and points at SettingsDetailActivity.
 */
public class DetailPreference extends OtherSettingPageInfo {
	@Override
	public Class getFragmentClass() {
		return SettingsDetailActivity.class;
	}
	
}
