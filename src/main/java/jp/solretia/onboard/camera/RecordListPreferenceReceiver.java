/*
 * Receiver held by a ListActivity. It listens for the preference-change broadcast and passes it on
 * as message 1 through the app dispatcher, so the reaction runs on the main looper.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class RecordListPreferenceReceiver extends BroadcastReceiver {
    final ListActivity activity;

    RecordListPreferenceReceiver(final ListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action becomes an empty action, which matches nothing and is ignored.
        String action = (intent != null) ? intent.getAction() : null;
        if (action == null) {
            action = "";
        }
        if (action.equals("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE")) {
            // Only the preference-change action is handled; it posts message 1 to the activity
            // through the dispatcher instead of acting directly.
            Message msg = activity.app.getDispatcher().obtainMessage(1);
            // sendMessage returns false and drops the message if the activity is not registered
            // with the dispatcher; the result is not checked.
            activity.app.getDispatcher().sendMessage(activity, msg);
        }
    }
}
