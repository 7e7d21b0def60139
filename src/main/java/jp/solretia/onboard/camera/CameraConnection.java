/*
 * Client side of the link to the recorder service. connect binds to the service class that the
 * application names, and once bound it registers a CameraMessageSender to obtain a session id,
 * which every later request passes. Callbacks from the service arrive on that sender, are queued
 * as Message objects and signalled through notifyMessage; the client then drains them with
 * processMessages, which dispatches to the abstract callbacks. Requests and connection callbacks
 * lock on this, while the queue has its own lock. Requests made while inactive or unbound are
 * skipped, and remote failures are ignored.
 */
package jp.solretia.onboard.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import jp.solretia.common.codec.GrowableArray;

public abstract class CameraConnection implements ServiceConnection {
	//Fields:
	/**コールバック種別*/
	protected int mode = 0;
	protected Context appContext = null;
	protected CameraMessageSender		sender = null;
	/**
	 * Filled by the sender and drained by processMessages; every access in these files
	 * synchronizes on the queue itself, not on this.
	 */
	protected GrowableArray 			messageQueue = null;
	/**
	 * True from connect until disconnect. It gates every request, whether onServiceConnected
	 * accepts the binding, and whether queued messages are dispatched.
	 */
	protected boolean					active = false;
	protected ComponentName				serviceName = null;
	protected IBinder					binder = null;
	protected CameraService				service = null;
	/**
	 * Session id returned by the service's connect; -1 means no session.
	 */
	protected long						sessionId = -1;
	//Constructors:
	public CameraConnection(int mode, Context context) {
		this.mode = mode;
		this.appContext = context;
		sender = new CameraMessageSender(this);
		messageQueue = new GrowableArray(Message.class);
		active = false;
		serviceName = null;
		binder = null;
		service = null;
		sessionId = -1;
	}
	//Methods:
	/**カメラサービスに転送*/
	public void sendRecords(RecordList recordList) {
		synchronized (this) {
			if (active && binder != null) {
				try {
					service.updateRecordList(sessionId, recordList);
				} catch (RemoteException e) {
				}
			}
		}
	}
	//Callbacks:
	abstract public void clearState();
	abstract public void onConnected();
	abstract public void onDisconnected();
	abstract public void onUnbound();
	abstract public void notifyMessage();
	abstract public void onStopRequest();
	abstract public void onCameraState(CameraState state);
	abstract public void onRecordList(RecordList recordList);
	//call from client activities:
	/**サービスへの接続*/
	public void connect() {
		//コンテキスト
		active = true;
		serviceName = null;
		binder = null;
		service = null;
		sessionId = -1;
		//キュークリア
		synchronized (messageQueue) {
			// Drops any messages left from an earlier connection so they are not dispatched to
			// this one.
			messageQueue.clear();
		}
		//クライアント情報
		clearState();
		//サービスに接続
		BaseApplication base = (BaseApplication)appContext.getApplicationContext();
		Intent intent = new Intent();
		intent.setClass(appContext, base.getRecorderClass());
		// The session exists only after onServiceConnected succeeds, so requests made before then
		// are ignored.
		appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	/**サービスからの切断*/
	public void disconnect() {
		// Ends the service session first, while binder and service are still set;
		// onServiceDisconnected does nothing once binder is null.
		if (binder != null) {
			onServiceDisconnected(serviceName);
		}
		appContext.unbindService(this);
		onUnbound();
		//キュークリア
		synchronized (messageQueue) {
			messageQueue.clear();
		}
		//コンテキスト
		active = false;
		serviceName = null;
		binder = null;
		service = null;
		sessionId = -1;
	}
	/**クライアントを有効にする (画面の表示中)*/
	public void resume() {
		synchronized (this) {
			if (active && binder != null) {
				try {
					service.resume(sessionId);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**クライアントを無効にする*/
	public void pause() {
		synchronized (this) {
			if (active && binder != null) {
				try {
					service.pause(sessionId);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**録画開始要求*/
	public void requestRecordStart() {
		synchronized (this) {
			if (active && binder != null) {
				try {
					service.startRecording(sessionId);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**録画停止要求*/
	public void requestRecordStop() {
		synchronized (this) {
			if (active && binder != null) {
				try {
					service.stopRecording(sessionId);
				} catch (RemoteException e) {
				}
			}
		}
	}
	
	/**メッセージを処理*/
	public void processMessages() {
		// Removes one message at a time under the queue lock and runs its callback outside that
		// lock, so the sender can keep queuing. Messages taken while inactive are discarded.
		for (;;) {
			//キューから取り出し
			Message msg = null;
			synchronized (messageQueue) {
				if (messageQueue.size() > 0) {
					msg = (Message) messageQueue.get(0);
					messageQueue.remove(0);
				} else {
					msg = null;
					break;
				}
			}
			//コールバックの呼び出し
			if (active) {
				switch (msg.what) {
				case 101:	//状態変更
					// instanceof is already false for null, so a missing or wrongly typed payload
					// reaches the callback as null.
					onCameraState(msg.obj != null && msg.obj instanceof CameraState ? (CameraState)msg.obj : null);
					break;
				case 102:	//記録リスト変更
					onRecordList(msg.obj != null && msg.obj instanceof RecordList ? (RecordList)msg.obj : null);
					break;
				case 103:	//停止要求
					onStopRequest();
					break;
				}
			}
		}
	}
	
	/** サービスへの接続成功 (ServiceConnection からのコールバック) */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		synchronized (this) {
			if (active) {
				long newSessionId = -1;
				CameraService newService = null;
				if (binder != null) {
					newService = CameraServiceStub.asInterface(binder);
					if (newService != null) {
						try {
							newSessionId = newService.connect(mode, sender);
						} catch (RemoteException e) {
							newSessionId = -1;
						}
					}
				}
				// A failed connect, either through an exception or a negative id, leaves the
				// fields unset, so the connection stays unbound and onConnected is not called.
				if (newSessionId >= 0) {
					this.serviceName = name;
					this.binder = binder;
					this.service = newService;
					this.sessionId = newSessionId;
					onConnected();
				}
			}
		}
	}
	/** サービスからの切断発生 (ServiceConnection からのコールバック) */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (this) {
			if (active && binder != null) {
				try {
					service.disconnect(sessionId);
				} catch (RemoteException e) {
				}
				this.serviceName = null;
				this.binder = null;
				this.service = null;
				this.sessionId = -1;
				onDisconnected();
			}
		}
	}
}
