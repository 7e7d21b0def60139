package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.RecordSettingsFragment;

/**
 * Returned by RecordSettingItem.getFragmentClass when the SDK is 11 or above.
 */
public class RecordFragment extends RecordSettingsFragment {

}
