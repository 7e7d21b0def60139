/*
 * Base for settings pages that load a preference XML into the shared "commonsettings" file and
 * keep one another in sync. Each created page joins a static list. The first page to join hands
 * one static PageMessageDispatcher to the application, and the last one to leave takes it back.
 * broadcastValue posts message code 1 with {sender, key, value}. The dispatcher passes it to every
 * listed page, and each page except the sender applies it in onValueBroadcast.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.preference.PreferenceHost;
import jp.solretia.common.preference.SettingController;
import jp.solretia.common.codec.GrowableArray;

public abstract class BaseSettingPage extends SettingController {
	
	//表示するPreferenceのリソースID
	protected int prefResId = -1;

	//現在のインスタンス一覧
	protected static PageMessageDispatcher dispatcher = new PageMessageDispatcher();
	/**
	 * Shared by all pages; registration skips duplicates, so each page appears at most once.
	 */
	protected static GrowableArray instances = new GrowableArray(BaseSettingPage.class);
	
	//設定のインスタンス
	protected BaseApplication app = null;
	protected PreferenceStore settings = null;

	//コンストラクタ
	protected BaseSettingPage(Activity parent, PreferenceHost host, int prefResId) {
		super(parent, host);
		this.prefResId = prefResId;
	}
	
	//プリファレンス画面一覧にページを追加
	public static void registerPage(BaseApplication app, BaseSettingPage page) {
		if( !instances.contains(page) ) {
			// Emptiness is checked before adding, so the dispatcher is attached only when the
			// count goes from zero pages to one.
			if( instances.isEmpty() ) app.addListener(dispatcher);
			instances.add(page);
		}
	}

	//プリファレンス画面一覧のページにメッセージを送信
	public static boolean sendPageMessage(BaseApplication app, Message msg) {
		return app.getDispatcher().sendMessage(dispatcher, msg);
	}

	//プリファレンス画面一覧からページを削除
	public static void unregisterPage(BaseApplication app, BaseSettingPage page) {
		if( instances.contains(page) ) {
			instances.removeAll(page);
			// The dispatcher is detached only once the last page has gone.
			if( instances.isEmpty() ) app.removeListener(dispatcher);
		}
	}

	//初期化時処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//注意PreferenceManager#setSharedPreferencesName()は
		//　　　　　getSharedPreferences()呼び出しの前に実行する
		
		//アプリケーションとストレージの取得
		app = (BaseApplication)activity.getApplication();
		settings = app.getStorageManager();
		settings.init();

		//設定ファイルの変更
		PreferenceManager manager = host.getPreferenceManager();
		if( manager != null ) {
			manager.setSharedPreferencesName("commonsettings");
			manager.setSharedPreferencesMode(AndroidVersion.getSharedPreferencesMode());
		}

		//XMLからリソースを読み込み
		host.addPreferencesFromResource(prefResId);

		//このインスタンスを登録
		registerPage(app, this);
	}

	//終了時処理
	@Override
	protected void onDestroy() {
		
		//このインスタンスを登録解除
		unregisterPage(app, this);

		//保持中のインスタンスを解放
		app = null;
		settings = null;
	}

	//送信
	protected void broadcastValue(String key, Object value) {
		
		//アクティビティにメッセージを送信
		Message message = app.getDispatcher().obtainMessage(1);
		// The sender goes first so that receivers can skip the page that made the change.
		message.obj = new Object[] {this,key,value};
		sendPageMessage(app, message);
	}
	
	//受信
	public abstract void onValueBroadcast(String key, Object value);
	
	//Activityのメッセージを受けて転送
	protected void dispatchPageMessage(Message message) {
		
		//メッセージに応じて動作
		switch( message.what ) {
		case 1:
			Object[] param = null;
			if( message.obj != null && message.obj instanceof Object[] ) {
				param = (Object[])message.obj;
			}
			BaseSettingPage sender = null;
			String key = null;
			Object value = null;
			// Fewer than three entries, or a sender or key of the wrong type, leaves sender or key
			// null and the message is dropped; value may be null.
			if( param != null && param.length > 2 ) {
				if( param[0] != null && param[0] instanceof BaseSettingPage ) {
					sender = (BaseSettingPage)param[0];
				}
				if( param[1] != null && param[1] instanceof String ) {
					key = (String)param[1];
				}
				value = param[2];
			}
			if( sender != null && key != null ) {
				// The sender is also in the list, so this check stops it from re-applying its own
				// change.
				if( !sender.equals(this) ) {
					onValueBroadcast(key, value);
				}
			}
			break;
		}
	}
}
