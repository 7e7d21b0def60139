/*
 * Turns the preference-change broadcast into message 1 on the application's dispatcher, addressed
 * to the settings activity it was built with, so that activity reacts through its own message
 * handling.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

//設定変更のリスナー
class SettingsPreferenceReceiver extends BroadcastReceiver {

	final SettingsActivityBase activity;
	SettingsPreferenceReceiver(SettingsActivityBase activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or action counts as empty. Only the exact action string reaches the
		// activity, as message 1.
		String action = "";
		if( intent != null ) action = intent.getAction();
		if( action == null ) action = "";
		if( action.equals("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE") ) {

			//アクティビティにメッセージを送信
			Message message = activity.app.getDispatcher().obtainMessage(1);
			// The message comes from the same dispatcher that sends it, and the activity given at
			// construction is always the recipient.
			activity.app.getDispatcher().sendMessage(activity, message);
		}
	}
}
