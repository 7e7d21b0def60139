package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.UsageSettingsFragment;

/**
 * Returned by UsageSettingItem.getFragmentClass when the SDK is 11 or above.
 */
public class UsageFragment extends UsageSettingsFragment {

}
