/*
 * Receives the preference-change broadcast for a PlayActivity. It posts message 1 to the activity
 * through the app dispatcher, so the activity reacts on the main looper instead of inside
 * onReceive.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * 設定変更通知受信機.
 * 
 */
class PlayerPreferenceReceiver extends BroadcastReceiver {

	/**
	 * Supplies both the dispatcher, through its app, and the registered listener that receives the
	 * message.
	 */
	final PlayActivity activity;

	/**
	 * 連携クラスを指定してインスタンスを取得する．
	 * @param activity 連携クラス
	 */
	PlayerPreferenceReceiver(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		// A null intent or action is treated as empty and ignored.
		if (action == null) {
			action = "";
		}
		// Any other action is ignored.
		if (action.equals("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE")) {
			// 設定変更を画面に通知
			Message message = activity.app.getDispatcher()
				.obtainMessage(1);
			// Goes through the dispatcher, so refreshSettings runs from handleMessage as code 1.
			activity.app.getDispatcher().sendMessage(activity, message);
		}
	}

}
