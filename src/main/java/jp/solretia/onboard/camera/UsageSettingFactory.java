/*
 * Registers the usage settings page. It names UsageSettings as the controller class, builds a new
 * controller for each activity and preference host, and gives the page title's string resource.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;

import jp.solretia.common.preference.PreferenceHost;
import jp.solretia.common.preference.SettingController;
import jp.solretia.common.preference.SettingItem;

public class UsageSettingFactory implements SettingItem {

    @Override
    public Class getSettingClass() {
        return UsageSettings.class;
    }

    @Override
    public SettingController createController(Activity parentActivity, PreferenceHost parentFragment) {
        return new UsageSettings(parentActivity, parentFragment);
    }

    @Override
    public int getTitleRes() {
        return R.string.title_settingactivity_usage;
    }

    /**
     * null means no fragment class. UsageFragmentFactory supplies one instead.
     */
    @Override
    public Class getFragmentClass() {
        return null;
    }

}
