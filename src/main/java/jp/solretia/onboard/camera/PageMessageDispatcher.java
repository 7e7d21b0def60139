/*
 * Sends each message to every registered settings page in list order; each page filters by message
 * code and skips its own broadcasts.
 */
package jp.solretia.onboard.camera;

import android.os.Message;

import jp.solretia.common.ControllerCallback;

//プリファレンス画面間のメッセージ転送
public class PageMessageDispatcher implements ControllerCallback {
	
	//他からの参照禁止
	protected PageMessageDispatcher() { }
	
	//Activityからのメッセージを転送
	@Override
	public void handleMessage(Message message) {
		
		//各ページにメッセージを転送
		for( int i = 0; i < BaseSettingPage.instances.size(); i++ ) {
			BaseSettingPage page = (BaseSettingPage)BaseSettingPage.instances.get(i);
			page.dispatchPageMessage(message);
		}
		
	}
}
