package jp.solretia.onboard.camera;

import jp.solretia.common.preference.SettingsFragment;

/**
 * Adds nothing to SettingsFragment. UsageHelpFactory names it as its fragment class.
 */
public class UsageHelpActivity extends SettingsFragment {
}
