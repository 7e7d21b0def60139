/*
 * Overrides only getFragmentClass; all other behaviour is inherited unchanged from
 * RecordSettingFactory.
 */
package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.RecordSettingFactory;

/**
 * Replaces RecordSettingFactory when the SDK is 11 or above and points at RecordFragment.
 */
public class RecordSettingItem extends RecordSettingFactory {

	
	@Override
	public Class getFragmentClass() {
		return RecordFragment.class;
	}
	
}
