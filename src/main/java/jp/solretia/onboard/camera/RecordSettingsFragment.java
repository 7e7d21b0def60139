/*
 * Adds nothing to SettingsFragment; release.RecordFragment extends it and adds nothing either.
 */
package jp.solretia.onboard.camera;

import jp.solretia.common.preference.SettingsFragment;

public class RecordSettingsFragment extends SettingsFragment {
}
