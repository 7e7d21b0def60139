/*
 * Turns each service callback into a Message and appends it to the owning connection's queue under
 * the queue's lock. The what codes are 101 for a state change, 102 for a record list change and
 * 103 for a stop request, matching the switch in processMessages. notifyMessage then tells the
 * owner to drain the queue.
 */
package jp.solretia.onboard.camera;

import android.os.Message;

public class CameraMessageSender extends CameraClientStub {
	final CameraConnection owner;
	protected CameraMessageSender(CameraConnection owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStop() {
		Message msg = new Message();
		msg.what = 103;	//停止要求
		msg.obj = null;
		msg.arg1 = 0;
		msg.arg2 = 0;
		synchronized (owner.messageQueue) {
			owner.messageQueue.add(msg);
		}
		owner.notifyMessage();
	}
	@Override
	public void onStateChanged(CameraState state) {
		Message msg = new Message();
		msg.what = 101;	//状態変更
		msg.obj = state;
		msg.arg1 = 0;
		msg.arg2 = 0;
		synchronized (owner.messageQueue) {
			owner.messageQueue.add(msg);
		}
		owner.notifyMessage();
	}
	@Override
	public void onRecordListChanged(RecordList recordList) {
		Message msg = new Message();
		msg.what = 102;	//記録リスト変更
		msg.obj = recordList;
		msg.arg1 = 0;
		msg.arg2 = 0;
		synchronized (owner.messageQueue) {
			owner.messageQueue.add(msg);
		}
		owner.notifyMessage();
	}
}
