/*
 * Describes the other-settings entry as a SettingItem. It gives the entry's title resource and
 * page class, and creates an OtherSettingPage bound to a given activity and preference host.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;

import jp.solretia.common.preference.PreferenceHost;
import jp.solretia.common.preference.SettingController;
import jp.solretia.common.preference.SettingItem;

//その他プリファレンス
public class OtherSettingFactory implements SettingItem {
	
	//プリファレンスに表示するタイトル
	@Override
	public int getTitleRes() {
		return R.string.title_settingactivity_other;
	}

	//プリファレンス表示カテゴリのFragmentクラス
	@Override
	public Class getFragmentClass() {
		// Null means no fragment class for this page; the subclass returns one.
		return null;
	}
	
	//プリファレンス表示用のページクラス
	@Override
	public Class getSettingClass() {
		return OtherSettingPage.class;
	}
	
	//プリファレンス表示ページの生成
	@Override
	public SettingController createController(Activity host, PreferenceHost target) {
		// Builds a new controller on every call; nothing is cached between calls.
		return new OtherSettingPage(host, target);
	}
	
}
