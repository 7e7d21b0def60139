/*
 * Process-wide holder for the "commonsettings" preference file. getInstance creates it once and
 * reuses it on every later call. load opens the file on its first call, or again when reload is
 * true.
 */
package jp.solretia.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 設定画面が共有する設定ファイル "commonsettings"
 */
public class CommonSettings {

	private static CommonSettings instance = null;

	private final Context context;

	private SharedPreferences preferences = null;

	private CommonSettings(Context context) {
		// Only the application context is kept, so the singleton does not keep alive the activity
		// that first asked for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized CommonSettings getInstance(Context context) {
		if (instance == null) {
			instance = new CommonSettings(context);
		}
		return instance;
	}

	/**
	 * 設定ファイルを読み込む
	 * @param reload 読み込み済みでも読み直す
	 */
	public void load(boolean reload) {
		if (reload || preferences == null) {
			preferences = context.getSharedPreferences("commonsettings", AndroidVersion.getPreferencesMode());
		}
	}

	/**
	 * 画面を閉じるメニュー項目か (アクションバーのホーム)
	 * @param menuItemId int
	 * @return boolean
	 */
	public boolean isFinishItem(int menuItemId) {
		return menuItemId == android.R.id.home;
	}
}
