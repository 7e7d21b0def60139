/*
 * Variant of OtherSettingFactory that also names OtherSettingsFragment as the page's fragment,
 * keeping the same title and page class.
 */
package jp.solretia.onboard.camera;

public class OtherFragmentFactory extends OtherSettingFactory {
	
	//プリファレンス表示カテゴリのFragmentクラス
	@Override
	public Class getFragmentClass() {
		// Used from API 11, where the page is shown in this fragment.
		return OtherSettingsFragment.class;
	}
	
}
