/*
 * Connects a SettingsActivityBase to the camera connection. Camera state and record list callbacks
 * go straight to the owner. Connect and disconnect reach the owner as dispatcher messages 2 and 3.
 * notifyMessage posts message 1 to this object so that processMessages runs from handleMessage on
 * the main looper. clearState must register before any notification, because the dispatcher drops
 * messages for listeners that are not registered.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.os.Message;

import jp.solretia.common.ControllerCallback;

//===========================================================================================
//カメラ本体との接続
//===========================================================================================

public class SettingsActivityController extends CameraConnection implements ControllerCallback {
	
	//このRefresherを使うActivity
	final SettingsActivityBase owner;

	//コンストラクタ
	public SettingsActivityController(SettingsActivityBase owner, int refreshInterval, Context context) {
		super(refreshInterval, context);
		this.owner = owner;
	}

	//ActivityからMessageを受信する登録を行う
	@Override
	public void clearState() {
		// Registers for app messages here; onUnbound removes the registration again.
		owner.app.addListener(this);
	}

	//Messageの処理
	@Override
	public void handleMessage(Message message) {
		
		//メッセージに応じて動作
		switch( message.what ) {
		case 1:
			// Any other what is ignored.
			processMessages();
			break;
		}
	}

	//コールバックレシーバの実装
	@Override
	public void onCameraState(CameraState state) {
		owner.onCameraStateChanged(state);
	}
	@Override
	public void onRecordList(RecordList recordList) {
		owner.onRecordListChanged(recordList);
	}
	
	//ActivityからのMessageの受信登録を抹消
	@Override
	public void onUnbound() {
		// Removing the listener also purges any pending message 1, so processMessages does not run
		// after unbinding.
		owner.app.removeListener(this);
	}
	
	//自スレッドへのNotifyのコールバック
	@Override
	public void notifyMessage() {
		// Drops any pending code 1 first, so repeated notifies collapse into one processMessages
		// call.
		owner.app.getDispatcher().removeMessages(this, 1);
		owner.app.getDispatcher().sendEmptyMessage(this, 1);
	}

	//接続処理開始
	@Override
	public void onConnected() {
		// Connection changes reach the owner as codes 2 and 3, which it handles as startRefresh
		// and stopRefresh.
		Message message = owner.app.getDispatcher().obtainMessage(2);
		// If the owner is not registered, the message is dropped with a false result, which is
		// ignored here.
		owner.app.getDispatcher().sendMessage(owner, message);
	}
	
	//切断処理開始
	@Override
	public void onDisconnected() {
		Message message = owner.app.getDispatcher().obtainMessage(3);
		owner.app.getDispatcher().sendMessage(owner, message);
	}
	
	//終了リクエスト
	@Override
	public void onStopRequest() {
		// The settings screen is closed right here in the callback, not through a dispatcher
		// message.
		owner.closeSettings();
	}
}
