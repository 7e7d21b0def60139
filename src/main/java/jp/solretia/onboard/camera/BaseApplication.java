/*
 * Base Application that lazily creates one PreferenceStore and one EventDispatcher and hands them
 * out, and reports which activity and service classes the app uses so that subclasses can swap
 * them by overriding the getters. The store is built through the overridable createStorageManager
 * factory while the lock object is held. The dispatcher is guarded by the application's own
 * monitor instead. onCreate clears the dispatcher field, and onTerminate disposes the dispatcher
 * and clears the field so that a later request builds a fresh one.
 */
package jp.solretia.onboard.camera;

import android.app.Application;
import android.util.Log;
import jp.solretia.common.ControllerCallback;
import jp.solretia.common.EventDispatcher;

/**
 * 本アプリ独自処理が入るApplicationのベースクラス
 */
public abstract class BaseApplication extends Application {
	
	/**
	 * Global switch checked before each debug log call in this class; it is false by default, so
	 * onCreate and onTerminate log nothing unless it is set.
	 */
	public static boolean debugLogging = false;	
	
	// ---------------------------------------------------------------------
	// Protected members
	// ---------------------------------------------------------------------
	
	/**
	 * 録画コントローラ
	 */
	protected VideoRecorder recorder = null;
	
	/**
	 * データアクセス用の排他制御
	 */
	protected Object lock = new Object();
	
	/**
	 * 設定情報ストレージアクセス
	 */
	protected PreferenceStore storageManager = null;

	/**
	 * Eventオブジェクトの格納先
	 */
	protected EventDispatcher dispatcher = null;
	
	// ---------------------------------------------------------------------
	// Virtual Methods
	// ---------------------------------------------------------------------	
	
	/**
	 * 撮影アクティビティクラスを取得
	 * @return Class
	 */
	public Class getCameraActivityClass() { return CameraActivityBase.class; }
	
	/**
	 * 録画一覧クラスを取得
	 * @return Class
	 */
	public Class getListClass() { return ListActivity.class; }
	
	/**
	 * 再生クラスを取得
	 * @return Class
	 */
	public Class getPlayerClass() { return PlayActivity.class; }
	
	/**
	 * 設定クラスを取得
	 * @return Class
	 */
	public Class getSettingsClass() { return SettingsActivityBase.class; }
	
	/**
	 * 地図クラスを取得
	 * @return Class
	 */
	public Class getMapClass() { return MapActivity.class; }
	
	/**
	 * サービスクラスを取得
	 * @return Class
	 */
	public Class getRecorderClass() { return AbstractCameraService.class; }
	
	// ---------------------------------------------------------------------
	// Virtual Factory Methods
	// ---------------------------------------------------------------------

	/**
	 * PreferenceStoreを構築する
	 * @return PreferenceStore
	 */
	protected PreferenceStore createStorageManager() { return new PreferenceStore(this); }
	
	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------
	
	/**
	 * PreferenceStore取得
	 * @return PreferenceStore
	 */
	public PreferenceStore getStorageManager() {
		// The check and the creation happen in one block on lock, so concurrent callers get the
		// same instance and the factory runs once while the field stays non-null.
		synchronized (lock) {
			if (storageManager == null) {
				storageManager = createStorageManager();
			}
			return storageManager;
		}
	}
	
	/**
	 * イベント配信オブジェクト取得
	 * @return EventDispatcher
	 */
	public EventDispatcher getDispatcher() {
		// This uses the application monitor, not lock; addListener, onCreate and onTerminate use
		// the same monitor for this field.
		synchronized (this) {
			if (dispatcher == null) {
				dispatcher = new EventDispatcher();
			}
		}
		return dispatcher;
	}

	/**
	 * イベント処理の追加
	 * @param listener
	 */
	public void addListener(ControllerCallback listener) {
		synchronized (this) {
			if (dispatcher == null) {
				dispatcher = new EventDispatcher();
			}
		}
		// The dispatcher is ensured first, so a listener can be registered before anyone has
		// called getDispatcher.
		dispatcher.addListener(listener);
	}
	
	/**
	 * イベント処理の削除
	 * @param listener
	 */
	public void removeListener(ControllerCallback listener) {
		dispatcher.removeListener(listener);
	}
	
	// ---------------------------------------------------------------------
	// Override methods
	// ---------------------------------------------------------------------
	
	/**
	 * アプリケーション起動処理②
	 */
	@Override
	public void onCreate() {
		if (debugLogging) Log.d("Debug", "App.onCreate");
		
		super.onCreate();
		
		synchronized (this) {
			// Whatever the field held is dropped without dispose; the first getDispatcher or
			// addListener after start creates a new instance.
			dispatcher = null;	// 明示的に無効値を入れておく
		}
	}

	/**
	 * アプリケーション停止処理②
	 */
	@Override
	public void onTerminate() {
		if (debugLogging) Log.d("Debug", "App.onTerminate");
		
		synchronized (this) {
			if (dispatcher != null) {
				// dispose runs before the field is cleared; the null afterwards makes the next
				// request build a new dispatcher.
				dispatcher.dispose();
			}
			dispatcher = null;
		}
		
		super.onTerminate();
	}
}
