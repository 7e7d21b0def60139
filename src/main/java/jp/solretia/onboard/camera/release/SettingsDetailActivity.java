package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.OtherSettingsPreferences;

/**
 * Returned by DetailPreference.getFragmentClass when the SDK is 11 or above.
 */
public class SettingsDetailActivity extends OtherSettingsPreferences {

}
