/*
 * Receiver held by a CameraActivityBase. It turns the preference-change broadcast into message 1
 * for its owner, so the owner reacts on the main looper through the dispatcher.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class CameraPreferenceReceiver extends BroadcastReceiver {
    final CameraActivityBase owner;

    CameraPreferenceReceiver(CameraActivityBase base) {
        owner = base;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action becomes empty so equals never sees null.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        if (action == null) {
            action = "";
        }

        if (action.equals("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE")) {
            // Forwarded to the owner through the app dispatcher as message code 1.
            Message message = owner.app.getDispatcher().obtainMessage(1);
            // If the owner is not registered with the dispatcher at this moment, the message is
            // dropped and the change goes unnoticed.
            owner.app.getDispatcher().sendMessage(owner, message);
        }
    }
}
