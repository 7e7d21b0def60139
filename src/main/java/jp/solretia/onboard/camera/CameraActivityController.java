/*
 * Connects a CameraConnection to a CameraActivityBase. Camera state and record list callbacks call
 * the controller directly. Connect and disconnect become dispatcher messages 2 and 3 sent to the
 * controller. notifyMessage posts message 1 to this object so that processMessages runs on the
 * main looper. clearState must register this object with the app before any notify, because the
 * dispatcher drops messages for listeners that are not registered.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.os.Message;

import jp.solretia.common.ControllerCallback;

/**
 * Passes camera connection events to the activity controller. It is registered with the app
 * between clearState and onUnbound.
 */
public class CameraActivityController extends CameraConnection implements ControllerCallback {

    final CameraActivityBase controller;

    public CameraActivityController(CameraActivityBase controller, int version, Context context) {
        super(version, context);
        this.controller = controller;
    }

    @Override
    public void clearState() {
        // Without this registration every message 1 post is dropped, and the queued connection
        // messages are not processed.
        this.controller.app.addListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 1 is handled here. It runs the queued connection messages.
        switch(msg.what) {
        case 1:
            super.processMessages();
            break;
        }
    }

    @Override
    public void onCameraState(CameraState state) {
        this.controller.applyState(state);
    }

    @Override
    public void onRecordList(RecordList list) {
        this.controller.applyRecordList(list);
    }

    @Override
    public void onUnbound() {
        // Removing the listener also purges any pending message 1, so processMessages does not run
        // after unbinding.
        this.controller.app.removeListener(this);
    }

    @Override
    public void notifyMessage() {
        // Removing the pending message first merges repeated notifications into one
        // processMessages run.
        this.controller.app.getDispatcher().removeMessages(this, 1);
        this.controller.app.getDispatcher().sendEmptyMessage(this, 1);
    }

    @Override
    public void onConnected() {
        // Messages 2 and 3 are delivered to the controller, not to this callback.
        Message msg = this.controller.app.getDispatcher().obtainMessage(2);
        // sendMessage returns false and drops the message if the controller is not registered; the
        // result is ignored here.
        this.controller.app.getDispatcher().sendMessage(this.controller, msg);
    }

    @Override
    public void onDisconnected() {
        Message msg = this.controller.app.getDispatcher().obtainMessage(3);
        this.controller.app.getDispatcher().sendMessage(this.controller, msg);
    }

    @Override
    public void onStopRequest() {
        // The activity is closed right here in the callback, not through a dispatcher message.
        this.controller.closeActivity();
    }
}
