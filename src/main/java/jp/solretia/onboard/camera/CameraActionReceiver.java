/*
 * Forwards record start and record stop broadcasts to the recorder service that the application
 * names, passing the same intent on so the service sees the original action. Any other action is
 * dropped.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CameraActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or a null action becomes an empty string, so the comparisons below never
		// throw and start no service.
		String action = intent != null ? intent.getAction() : null;
		if (action == null) {
			action = "";
		}
		if (action.equals("jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_START")
				|| action.equals("jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_STOP")) {
			try {
				BaseApplication base = (BaseApplication)context.getApplicationContext();
				intent.setClass(context, base.getRecorderClass());
				context.startService(intent);
			} catch (SecurityException ex) {
				//ignore
			}
		}
	}
}
