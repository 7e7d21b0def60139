/*
 * Adds nothing to SettingsFragment; release.OtherFragment extends it as its base class.
 */
package jp.solretia.onboard.camera;

import jp.solretia.common.preference.SettingsFragment;

public class OtherSettingsFragment extends SettingsFragment {
}
