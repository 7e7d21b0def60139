/*
 * Registers the recording settings page with the settings framework. It names RecordSettings as
 * the controller class, builds one for a given activity and preference host, and supplies the page
 * title's string resource.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;

import jp.solretia.common.preference.PreferenceHost;
import jp.solretia.common.preference.SettingController;
import jp.solretia.common.preference.SettingItem;

public class RecordSettingFactory implements SettingItem {

    @Override
    public Class getSettingClass() { return RecordSettings.class; }

    @Override
    public SettingController createController(Activity parentActivity, PreferenceHost parentFragment) {
        // Each call builds a new controller; nothing is cached.
        return new RecordSettings(parentActivity, parentFragment);
    }

    @Override
    public int getTitleRes() {
        return R.string.title_settingactivity_record;
    }

    /**
     * null means no separate fragment class. RecordFragmentFactory supplies one instead.
     */
    @Override
    public Class getFragmentClass() {
        return null;
    }
}
