/*
 * Connects a CameraConnection to a PlayActivity. Camera state and record list callbacks call the
 * owner directly. Connect and disconnect are posted to the owner as dispatcher messages 2 and 3.
 * notifyMessage posts message 1 to this object so that processMessages runs on the main looper.
 * Registration in clearState must come before any notify, because the dispatcher drops messages
 * for listeners it does not know.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.os.Message;
import jp.solretia.common.ControllerCallback;

/**
 * Passes camera connection events on to the owning PlayActivity. It is registered with owner.app
 * only between clearState and onUnbound.
 */
public class PlayActivityController extends CameraConnection implements ControllerCallback {

    final PlayActivity owner;

    public PlayActivityController(PlayActivity owner_, int port_, Context context_) {
        super(port_, context_);
        owner = owner_;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message code 1 is handled here. Any other code is ignored.
        switch (msg.what) {
        case 1:
            super.processMessages();
            break;
        }
    }

    @Override
    public void clearState() {
        owner.app.addListener(this);
    }

    @Override
    public void onUnbound() {
        // Removing the listener also purges any pending message 1, so no processMessages pass runs
        // after unbinding.
        owner.app.removeListener(this);
    }

    @Override
    public void notifyMessage() {
        // Cancelling before posting folds repeated notifications into one pending message 1, which
        // one processMessages pass then drains.
        owner.app.getDispatcher().removeMessages(this, 1);
        owner.app.getDispatcher().sendEmptyMessage(this, 1);
    }

    @Override
    public void onConnected() {
        Message msg = owner.app.getDispatcher().obtainMessage(2);
        // If the owner is not a registered listener, the message is dropped without error and the
        // false result is ignored.
        owner.app.getDispatcher().sendMessage(owner, msg);
    }

    @Override
    public void onDisconnected() {
        Message msg = owner.app.getDispatcher().obtainMessage(3);
        owner.app.getDispatcher().sendMessage(owner, msg);
    }

    @Override
    public void onCameraState(CameraState cameraState_) {
        owner.onCameraStateChanged(cameraState_);
    }

    @Override
    public void onRecordList(RecordList recordList_) {
        owner.onRecordListChanged(recordList_);
    }

    @Override
    public void onStopRequest() {
        // The activity is closed right here in the callback, not through a dispatcher message.
        owner.closeActivity();
    }
}
