/*
 * Receives local broadcasts and turns a preference-change action into message 1 for MapActivity,
 * which then reloads its settings.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class MapPreferenceReceiver extends BroadcastReceiver {
    final MapActivity activity;

    MapPreferenceReceiver(final MapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action becomes an empty string, so equals runs without a null check and
        // matches nothing.
        String action = (intent != null) ? intent.getAction() : null;
        if (action == null) {
            action = "";
        }
        if (action.equals("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE")) {
            // Sent through the dispatcher rather than handled here, so applyPreferences runs from
            // the activity's handleMessage.
            Message msg = activity.app.getDispatcher().obtainMessage(1);
            activity.app.getDispatcher().sendMessage(activity, msg);
        }
    }
}
