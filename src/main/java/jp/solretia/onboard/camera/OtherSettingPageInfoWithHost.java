package jp.solretia.onboard.camera;

public class OtherSettingPageInfoWithHost extends OtherSettingPageInfo {
	
	//プリファレンス表示カテゴリのFragmentクラス
	@Override
	public Class getFragmentClass() {
		// Used from API 11, where the page is shown in this fragment.
		return OtherSettingsPreferences.class;
	}
	
}
