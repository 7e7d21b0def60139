/*
 * A settings page with no behavior of its own: it loads its preference XML through the base page,
 * adds nothing in onCreate or onDestroy, and ignores every broadcast value.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;
import android.os.Bundle;

import jp.solretia.common.preference.PreferenceHost;

public class UsageSettings extends BaseSettingPage {

    protected UsageSettings(Activity parentActivity, PreferenceHost parentFragment) {
        super(parentActivity, parentFragment, PreferenceXmlIds.setting_usage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onValueBroadcast(String key, Object value) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
