/*
 * Describes one settings entry: its title resource, its preference fragment, its controller class
 * and a factory for that controller.
 */
package jp.solretia.common.preference;

import android.app.Activity;

public interface SettingItem {
    /** メニューの名前を ＠stringリソースで指定 */
    int getTitleRes();

    /** PreferenceScreenを提供するフラグメント */
    Class<?> getFragmentClass();

    /** 設定を制御するクラス */
    Class<?> getSettingClass();

    SettingController createController(Activity act, PreferenceHost host);
}
