/*
 * Binds a MapActivity to the camera service through CameraConnection and passes service callbacks
 * on to it. A stop request closes the activity, and camera state and record lists go to its
 * overridable hooks. Connection and disconnection reach the activity as dispatcher messages 2 and
 * 3, which its handleMessage turns into resumeConnection and pauseConnection.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.os.Message;

import jp.solretia.common.ControllerCallback;

public class MapActivityController extends CameraConnection implements ControllerCallback {
    final MapActivity activity;

    public MapActivityController(final MapActivity activity, int mode, Context context) {
        super(mode, context);
        this.activity = activity;
    }

    @Override
    public void onStopRequest() {
        activity.closeActivity();
    }

    @Override
    public void onCameraState(CameraState cameraState) {
        activity.onCameraState(cameraState);
    }

    @Override
    public void onRecordList(RecordList recordList) {
        activity.onRecordList(recordList);
    }

    @Override
    public void clearState() {
        // Registers the controller with the application as a listener; onUnbound removes it.
        activity.app.addListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 is sent to the controller itself and makes CameraConnection process
                // its queued messages.
                super.processMessages();
                break;
        }
    }

    @Override
    public void notifyMessage() {
        // Any pending message 1 is removed before sending, so repeated notifications collapse into
        // one processing pass.
        activity.app.getDispatcher().removeMessages(this, 1);
        activity.app.getDispatcher().sendEmptyMessage(this, 1);
    }

    @Override
    public void onUnbound() {
        activity.app.removeListener(this);
    }

    @Override
    public void onConnected() {
        Message msg = activity.app.getDispatcher().obtainMessage(2);
        activity.app.getDispatcher().sendMessage(activity, msg);
    }

    @Override
    public void onDisconnected() {
        Message msg = activity.app.getDispatcher().obtainMessage(3);
        activity.app.getDispatcher().sendMessage(activity, msg);
    }
}
