/*
 * Abstract base that keeps the settings activity and its PreferenceHost for subclasses. It
 * provides empty lifecycle hooks, so a page overrides only the callbacks it needs.
 */
package jp.solretia.common.preference;

import android.app.Activity;
import android.os.Bundle;

/**
 * 設定ページの制御のベース。SettingsActivityまたはSettingsFragmentが生成し、自身のライフサイクルを伝える。
 */
public abstract class SettingController {

    // 設定画面のアクティビティ
    protected Activity activity;

    // 設定項目を持つホスト
    protected PreferenceHost host;

    protected SettingController(Activity activity, PreferenceHost host) {
        this.activity = activity;
        this.host = host;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onDestroy() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }
}
