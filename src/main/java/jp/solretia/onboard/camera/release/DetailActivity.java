package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.SettingsPreferenceHolder;

/**
 * Returned by HeaderPreference.getFragmentClass when the SDK is 11 or above.
 */
public class DetailActivity extends SettingsPreferenceHolder {

}
