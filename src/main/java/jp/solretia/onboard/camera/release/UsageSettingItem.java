/*
 * Overrides only getFragmentClass; all other behaviour is inherited unchanged from
 * UsageSettingFactory.
 */
package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.UsageSettingFactory;

/**
 * Replaces UsageSettingFactory when the SDK is 11 or above and points at UsageFragment.
 */
public class UsageSettingItem extends UsageSettingFactory {
	
	@Override
	public Class getFragmentClass() {
		return UsageFragment.class;
	}

}
