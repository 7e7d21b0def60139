package jp.solretia.onboard.camera;

/**
 * Same record page and title, but hosted in SettingsPreferenceHolder.
 */
public class RecordSettingHelpFactory extends RecordSettingFactory {

    @Override
    public Class getFragmentClass() {
        return SettingsPreferenceHolder.class;
    }

}
