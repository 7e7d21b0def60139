package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.OtherSettingsFragment;

/**
 * Returned by OtherSettingItem.getFragmentClass when the SDK is 11 or above.
 */
public class OtherFragment extends OtherSettingsFragment {

}
