/*
 * Preference store for App that adds nothing to PreferenceStore.
 */
package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.PreferenceStore;

public class AppDelegate extends PreferenceStore {
	protected AppDelegate(App app) {
		super(app);
	}
}
