/*
 * Overrides only getFragmentClass; everything else is inherited unchanged from
 * RecordSettingFactory.
 */
package jp.solretia.onboard.camera;

/**
 * Same record page and title, but hosted in RecordSettingsFragment.
 */
public class RecordFragmentFactory extends RecordSettingFactory {

    @Override
    public Class getFragmentClass() {
        return RecordSettingsFragment.class;
    }

}
