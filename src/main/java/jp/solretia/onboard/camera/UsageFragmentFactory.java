/*
 * Overrides only getFragmentClass, so all other factory behaviour comes unchanged from
 * UsageSettingFactory.
 */
package jp.solretia.onboard.camera;

/**
 * Same usage page and title, hosted in UsageSettingsFragment.
 */
public class UsageFragmentFactory extends UsageSettingFactory {

    @Override
    public Class getFragmentClass() {
        return UsageSettingsFragment.class;
    }

}
