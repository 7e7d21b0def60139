/*
 * Holds the values that depend on the running OS: the SDK level, the preference file mode, and a
 * long key built from the package name.
 */
package jp.solretia.common;

import android.content.Context;
import android.os.Build;

/**
 * OSバージョンごとの値
 */
public class AndroidVersion {

	/** 実行中のSDKレベル */
	public static int sdkInt = Build.VERSION.SDK_INT;

	/**
	 * "commonsettings" を開くモード。サービスと画面は同じプロセスで同じファイルを使う。
	 * @return int
	 */
	public static int getPreferencesMode() {
		return Context.MODE_PRIVATE;
	}

	/**
	 * PreferenceManagerに渡すモード。getPreferencesModeと同じファイルを開くため同じ値。
	 * @return int
	 */
	public static int getSharedPreferencesMode() {
		return getPreferencesMode();
	}

	/**
	 * 設定に保存する時刻の暗号化キー。起動をまたいで同じ値になるようパッケージ名から作る。
	 * @param context Context
	 * @return long
	 */
	public static long getCipherKey(Context context) {
		long key = 1125899906842597L;
		for (char c : context.getPackageName().toCharArray()) {
			// Base-31 polynomial hash over each char of the package name; long arithmetic wraps on
			// overflow, so the same package name always yields the same key.
			key = 31 * key + c;
		}
		return key;
	}
}
