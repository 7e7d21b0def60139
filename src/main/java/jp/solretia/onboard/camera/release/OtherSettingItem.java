/*
 * Overrides only getFragmentClass; all other behaviour is inherited unchanged from
 * OtherSettingFactory.
 */
package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.OtherSettingFactory;

/**
 * Replaces OtherSettingFactory when the SDK is 11 or above and points at OtherFragment.
 */
public class OtherSettingItem extends OtherSettingFactory {
	@Override
	public Class getFragmentClass() {
		return OtherFragment.class;
	}
	
}
