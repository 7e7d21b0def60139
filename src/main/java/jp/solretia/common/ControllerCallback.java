package jp.solretia.common;

import android.os.Message;

/**
 * EventDispatcherから配信されるメッセージの受信先
 */
public interface ControllerCallback {
	/**
	 * メッセージ処理 (メインスレッドで呼ばれる)
	 * @param msg Message
	 */
	void handleMessage(Message msg);
}
