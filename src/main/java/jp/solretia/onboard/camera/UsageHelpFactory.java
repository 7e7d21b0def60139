package jp.solretia.onboard.camera;

/**
 * Same usage page and title, hosted in UsageHelpActivity.
 */
public class UsageHelpFactory extends UsageSettingFactory {

    @Override
    public Class getFragmentClass() {
        return UsageHelpActivity.class;
    }

}
