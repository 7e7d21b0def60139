package jp.solretia.onboard.camera;

import android.os.RemoteException;

/**
 * サービス側のスタブ実装
 * クライアントからの要求を受け取り、サービスの処理に振り分ける
 */
public class RecordServiceStub extends CameraServiceStub {
	
	/**
	 * The clients map and the service object itself are the two monitors used by every call below.
	 */
	final AbstractCameraService service;
	
	/**
	 * コンストラクタ
	 * @param service AbstractCameraService
	 */
	protected RecordServiceStub(AbstractCameraService service) {
		super();
		this.service = service;
	}

	// =====================================================================
	// Implement IRemoteCameraService
	// =====================================================================
	
	/**
	 * クライアントからの接続を受け付ける処理
	 * @param flags 形態掲示フラグ(予約)
	 * @param callback クライアント側の呼び返し処理
	 */
	@Override
	public long connect(int flags, CameraClient callback) throws RemoteException {
		
		long id;
		ClientBinderRecipient record;
		// クライアント一覧の排他制御
		synchronized (service.clients) {
			// 接続ごとに一意のIDを付与
			do {
				// Draws sequence numbers until one is not in use, so an id is unique among the
				// current clients.
				id = service.nextSequence();
			} while (service.clients.containsLong(id));
			// 接続したクライアントの情報を生成
			record = new ClientBinderRecipient(service,id,flags,callback);
			// クライアントの死亡を検知するためのハンドラを登録
			record.linkToDeath();
			// Death monitoring is registered before the client becomes visible in the map, both
			// under the clients lock.
			service.clients.putLongKey(id,record);
		}
		
		// クライアント一覧の同期が終わってからサービスに通知する
		synchronized (service) {
			// The service is notified only after the clients lock has been released, so the
			// clients lock is never held while taking the service lock.
			service.handleClientConnect(record);
		}
		return id;
	}
	
	/**
	 * 全てのクライアントを切断する
	 */
	public void disconnectAll() {
		// Removes one client per iteration. Each client is released under the service lock after
		// the clients lock is released. The loop ends when the map is empty.
		while (true) {
			ClientBinderRecipient record = null;
			synchronized (service.clients) {
				if (!service.clients.isEmpty()) {
					record = (ClientBinderRecipient)service.clients.valueAt(0);
				}
			}
			if (record == null) {
				break;
			}
			
			synchronized (service.clients) {
				// Removal from the map and unlinking from death notices happen together under the
				// clients lock. Only the caller that removed the client goes on to release it.
				if (!service.clients.removeLong(record.clientId)) {
					continue;
				}
				// Binderへの死活監視登録から外す
				record.unlinkFromDeath();
			}
			
			// クライアントの解除処理
			synchronized (service) {
				service.releaseClient(record);
			}
		}
	}
	
	/**
	 * クライアントからのディスコネクト要求を受け付ける処理
	 * @param id 切断するクライアントのID
	 */
	@Override
	public void disconnect(long id) throws RemoteException {
		// クライアントの取り出し、一覧からの除去はクライアント一覧で同期する
		ClientBinderRecipient record = null;
		// An unknown id is ignored.
		synchronized (service.clients) {
			record = (ClientBinderRecipient)service.clients.get(id);
		}
		
		if (record != null) {
			synchronized (service.clients) {
				// A client that another call removed meanwhile is released by that call alone.
				if (!service.clients.removeLong(record.clientId)) {
					return;
				}
				// Binderへの死活監視登録から外す
				record.unlinkFromDeath();
			}
			
			// クライアントの解除処理
			synchronized (service) {
				service.releaseClient(record);
			}	
		}
	}
	
	/**
	 * クライアントからの録画リスト更新要求を受け付ける処理
	 */
	@Override
	public void updateRecordList(long id, RecordList records) {
		// クライアントの取り出しを同期する
		ClientBinderRecipient record = null;
		// An unknown id is ignored. Otherwise the list is forwarded to the service under the
		// service lock.
		synchronized (service.clients) {
			record = (ClientBinderRecipient)service.clients.get(id);
		}
		if (record != null) {
			synchronized (service) {
				service.requestDeleteRecords(record,records);
			}
		}
	}
	
	/**
	 * クライアントからの撮影開始要求を受け付ける処理
	 * @param id 開始を要求するクライアントのID
	 */
	@Override
	public void resume(long id) {
		// クライアントの取り出しを同期する
		ClientBinderRecipient record = null;
		// Same pattern as the other requests: look up under the clients lock, then act under the
		// service lock.
		synchronized (service.clients) {
			record = (ClientBinderRecipient)service.clients.get(id);
		}
		if (record != null) {
			synchronized (service) {
				service.markClientActive(record);
			}
		}
	}
	
	/**
	 * クライアントからの撮影停止要求を受け付ける処理
	 * @param id 停止を要求するクライアントのID
	 */
	@Override
	public void pause(long id) {
		// クライアントの取り出しを同期する
		ClientBinderRecipient record = null;
		synchronized (service.clients) {
			record = (ClientBinderRecipient)service.clients.get(id);
		}
		if (record != null) {
			synchronized (service) {
				service.markClientInactive(record);
			}
		}
	}

	/**
	 * クライアントからの録画開始要求を受け付ける処理
	 * @param id 開始を要求するクライアントのID
	 */
	@Override
	public void startRecording(long id) {
		// クライアントの取り出しを同期する
		ClientBinderRecipient record = null;
		// An unknown id is ignored.
		synchronized (service.clients) {
			record = (ClientBinderRecipient)service.clients.get(id);
		}
		if (record != null) {
			synchronized (service) {
				service.requestRecordStart(record);
			}
		}
	}
	
	/**
	 * クライアントからの録画停止要求を受け付ける処理
	 * @param id 停止を要求するクライアントのID
	 */
	@Override
	public void stopRecording(long id) {
		ClientBinderRecipient record = null;
		synchronized (service.clients) {
			record = (ClientBinderRecipient)service.clients.get(id);
		}
		if (record != null) {
			synchronized (service) {
				service.requestRecordStop(record);
			}
		}
	}
}
