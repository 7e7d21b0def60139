package jp.solretia.onboard.camera;

import jp.solretia.common.preference.SettingsFragment;

/**
 * Adds nothing to SettingsFragment. UsageFragmentFactory names it as its fragment class.
 */
public class UsageSettingsFragment extends SettingsFragment {
}
