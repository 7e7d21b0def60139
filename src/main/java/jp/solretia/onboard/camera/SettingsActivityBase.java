/*
 * Base settings activity that picks preference screens by platform level and links to a refresh
 * controller. onCreate registers a local receiver for PREFERENCE_CHANGE broadcasts, connects a
 * SettingsActivityController, loads settings and adds itself as an application listener; onDestroy
 * undoes these steps. Messages 1, 2 and 3 arrive through handleMessage. The created, resumed and
 * refreshing flags decide whether the controller is paused or resumed at each lifecycle step.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.CommonSettings;
import jp.solretia.common.ControllerCallback;
import jp.solretia.common.preference.SettingItem;
import jp.solretia.common.preference.SettingsActivity;

public abstract class SettingsActivityBase extends SettingsActivity implements ControllerCallback {
	
	//各設定クラスのセット
	protected static SettingItem recordSetting = (AndroidVersion.sdkInt < 11) ? new RecordSettingFactory() : new RecordFragmentFactory();
	protected static SettingItem otherSetting = (AndroidVersion.sdkInt < 11) ? new OtherSettingFactory() : new OtherFragmentFactory();
	protected static SettingItem usageSetting = (AndroidVersion.sdkInt < 11) ? new UsageSettingFactory() : new UsageFragmentFactory();
	private static SettingItem[] items = {
		recordSetting,
		otherSetting,
		usageSetting,
	};

	//Applicationインスタンス
	protected BaseApplication app = null;
	
	//設定のインスタンス
	protected CommonSettings settings = null;

	//プリファレンス変更の受信用Receiver
	protected BroadcastReceiver prefReceiver = null;

	//コントロール状態フラグ
	protected boolean created = false;
	/**
	 * resumed follows onResume and onPause; created is true only from the end of onCreate to the
	 * start of onDestroy.
	 */
	protected boolean resumed = false;

	//リフレッシュインスタンス
	protected SettingsActivityController refresher = null;
	protected boolean refreshing = false;

	//設定値クラスを取得
	@Override
	protected SettingItem[] getSettings() {
		return items;
	}

	///リフレッシュタスク管理
	protected void onCameraStateChanged(CameraState state) {}
	protected void onRecordListChanged(RecordList list) {}
	protected void onRefreshRequest() {}

	//リフレッシュ開始
	protected void startRefresh() {
		
		// refreshing is set only while a refresher exists. The client is resumed only once the
		// activity is created and resumed; a connection arriving while paused pauses it instead.
		if( refresher != null ) refreshing = true;
		// If the connect message arrives before onCreate finishes, nothing is called now; onResume
		// resumes the controller later because refreshing is already true.
		if( refresher != null && refreshing && created ) {
			if( resumed ) {
				refresher.resume();
			}
			else {
				refresher.pause();
			}
		}
	}

	//リフレッシュ終了
	protected void stopRefresh() {
		// Stopping only clears the flag. The controller is not paused here, but onPause and
		// onResume no longer touch it.
		if( refresher != null ) refreshing = false;
	}

	//SettingsActivityControllerのハンドラ
	@Override
	public void handleMessage(Message msg) {
		// Codes: 1 is a preference change from SettingsPreferenceReceiver; 2 and 3 are
		// SettingsActivityController connect and disconnect.
		switch( msg.what ) {
		case 1:
			onRefreshRequest();
			break;
		case 2:
			startRefresh();
			break;
		case 3:
			stopRefresh();
			break;
		}
	}

	//設定画面を終了させる
	protected void closeSettings() {
		finish();
	}

	//アクティビティ終了処理
	@Override
	public void finish() {

		//プリファレンス変更の受信解除
		if( prefReceiver != null ) {
			// Unregistering here and nulling the field makes the null check in onDestroy skip a
			// second unregister.
			LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(prefReceiver);
			prefReceiver = null;
		}

		//終了
		super.finish();
	}
	
	//アクティビティ開始処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if( BaseApplication.debugLogging ) Log.d("Debug", "SettingActivity.onCreate");

		//アプリケーションとストレージの取得
		app = (BaseApplication)this.getApplication();
		// Both are assigned before super.onCreate, so they are already set while the base class
		// builds the UI.
		settings = CommonSettings.getInstance(this);

		//UIを生成
		super.onCreate(savedInstanceState);

		//状態を取得
		VideoRecorder.loadCapabilities(this);

		//プリファレンス変更の受信開始
		prefReceiver = new SettingsPreferenceReceiver(this);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE");
		LocalBroadcastManager.getInstance(this)
			.registerReceiver(prefReceiver, filter2);

		//リフレッシュタスクとの接続
		created = false;
		resumed = false;
		refresher = new SettingsActivityController(this, 9, this);
		refreshing = false;
		refresher.connect();
		
		//設定ファイルを読み込み
		settings.load(true);
		
		//メッセージの分配を開始
		app.addListener(this);

		created = true;
	}
	
    @Override
    protected void onDestroy() {

		if( BaseApplication.debugLogging ) Log.d("Debug", "SettingActivity.onDestroy");

		//メッセージの分配を終了
		created = false;
		app.removeListener(this);
		
		//リフレッシュタスクとの接続解除
		if( refresher != null ) {
			refresher.disconnect();
			refresher = null;
			refreshing = false;
		}
		created = false;
		resumed = false;

		//プリファレンス変更の受信解除
		if( prefReceiver != null ) {
			LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(prefReceiver);
			prefReceiver = null;
		}

		//デストロイ
		super.onDestroy();
		
		//保持中のインスタンスを解放
		settings = null;
		app = null;
    }
	
	//メニュー実行処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		
		// 終了対象のメニューであればアクティビティを終了する
		boolean processed = false;
		// Menu ids that settings treats as finish items close the activity; all other ids go to
		// the base class.
		if( settings.isFinishItem(id) ) {
			finish();
			processed = true;
		}
		
		if( !processed ) {
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	//画面停止処理
	@Override
	protected void onPause() {

		if( BaseApplication.debugLogging ) Log.d("Debug", "SettingActivity.onPause");

		// resumed is cleared first so that a later startRefresh pauses the controller rather than
		// resuming it.
		resumed = false;
		if( refresher != null && refreshing ) refresher.pause();
		super.onPause();
	}

	//画面表示処理
	@Override
	protected void onResume() {

		if( BaseApplication.debugLogging ) Log.d("Debug", "SettingActivity.onResume");

		super.onResume();
		// Set after super.onResume; the controller is then resumed only while a connection is
		// active.
		resumed = true;
		if( refresher != null && refreshing ) refresher.resume();
	}
	
	@Override
	protected void onStart() {
		if( BaseApplication.debugLogging ) Log.d("Debug", "SettingActivity.onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		if( BaseApplication.debugLogging ) Log.d("Debug", "SettingActivity.onStop");
		super.onStop();
	}

}
