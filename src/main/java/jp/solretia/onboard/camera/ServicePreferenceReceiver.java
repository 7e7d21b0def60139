/*
 * Receiver held by an AbstractCameraService. It turns the preference-change broadcast into a start
 * command for that service carrying the setting-change action, so the service handles the change
 * through its start command.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServicePreferenceReceiver extends BroadcastReceiver {

    final AbstractCameraService service;

    ServicePreferenceReceiver(AbstractCameraService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action ends up as the empty string, which matches no action.
        String action = "";
        if (intent != null) action = intent.getAction();
        if (action == null) action = "";

        if (action.equals("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE")) {
            // Forwards the broadcast to the service as a settings-change start command. A refused
            // start is ignored.
            Intent svcIntent = new Intent();
            // The explicit class is the running service's own concrete class, so the command
            // reaches the same service subclass.
            svcIntent.setClass(context, this.service.getClass());
            svcIntent.setAction("jp.solretia.onboard.camera.cameraservice.action.ACTION_SETTING_CHANGE");
            try {
                this.service.startService(svcIntent);
            } catch (SecurityException ex) {
            }
        }
    }
}
