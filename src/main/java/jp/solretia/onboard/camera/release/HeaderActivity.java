package jp.solretia.onboard.camera.release;

import jp.solretia.onboard.camera.UsageHelpActivity;

/**
 * Returned by ItemPreference.getFragmentClass when the SDK is 11 or above.
 */
public class HeaderActivity extends UsageHelpActivity {

}
