/*
 * Runs a camera recording service that owns one video session, a location tracker and a cached
 * list of recordings on disk, and pushes state and list updates to bound clients. Binder-side
 * methods do not change the main flags directly: they post an intent carrying one of the ACTION_*
 * strings back to this service, and onStartCommand handles it under a lock on the service object.
 * Each pass saves the previous flags, applies the action, and derives new hold, cache, preview,
 * recording and foreground flags. It then starts or stops the session, preview, recording, tracker
 * and cache in a fixed order by comparing old and new flags. The pass ends by notifying clients
 * and rescheduling an alarm that re-enters the same path. It stops the service once it is no
 * longer in the foreground.
 */
package jp.solretia.onboard.camera;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

import jp.solretia.common.NotificationBuilder;
import jp.solretia.common.codec.DualKeyMap;
import jp.solretia.common.codec.GrowableArray;
import jp.solretia.common.codec.TimeStamp;

/**
 * Intents the service sends to itself use getClass(), so they reach the concrete subclass. The
 * alarm intent instead targets whatever class the application returns from getRecorderClass.
 */
public abstract class AbstractCameraService extends Service {

	/************** 定数定義  *****************************************/
	public static final String ACTION_ALARM = "jp.solretia.onboard.camera.cameraservice.action.ACTION_ALARM";																// 延長時間切れを検出する
	/**
	 * Each action below has a branch in onStartCommand. ACTION_ALARM above has none, so an alarm
	 * only reruns the shared pass that expires the hold period and repeats the storage check.
	 */
	public static final String ACTION_SETTING_CHANGE = "jp.solretia.onboard.camera.cameraservice.action.ACTION_SETTING_CHANGE";											// 設定が変更されたことを通知する
	public static final String ACTION_CLIENT_CHANGE = "jp.solretia.onboard.camera.cameraservice.action.ACTION_CLIENT_CHANGE";												// クライアント状態が変更されたことを通知する
	public static final String ACTION_RECORD_START = "jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_START";													// 録画を開始する
	public static final String ACTION_RECORD_STOP = "jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_STOP";													// 録画を停止する
	public static final String ACTION_RECORD_STARTED = "jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_STARTED";												// 録画が開始されたことを通知する
	public static final String ACTION_RECORD_ERROR = "jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_ERROR";													// 録画エラーによる停止を通知する
	public static final String ACTION_LOCATION_CHANGE = "jp.solretia.onboard.camera.cameraservice.action.ACTION_LOCATION_CHANGE";											// 位置が変更されたことを通知する
	public static final String ACTION_DELETE_RECORD_LIST = "jp.solretia.onboard.camera.cameraservice.action.ACTION_DELETE_RECORD_LIST";										// 録画リスト中の録画を削除する
	
	/**
	 * Milliseconds the hold state stays on after preview, recording and local clients have all
	 * gone. onStartCommand sets holdDeadline to now plus this value and turns hold off on a later
	 * pass once that time has passed.
	 */
	public static final long HOLD_DELAY = 5000;																															// 番兵時間を保持してからのタイムアウト
		

	/************** 変数定義  *****************************************/
	protected BaseApplication app = null;																								// アプリケーション
	protected PreferenceStore store = null;																						// 設定管理
	protected CameraSettings settings = null;																							// 設定情報
	protected BroadcastReceiver prefReceiver = null;																					// 設定変更受信用
		
	/**
	 * Handed out by nextSequence, which wraps it back to 0 instead of letting it go negative.
	 */
	private long sequence = 0;																											// 次に割り当てるシーケンス番号
	
	/**
	 * Keyed by a long with ClientBinderRecipient values. Every loop over it in this class locks
	 * the map itself, and each record's linked flag is only changed under that lock.
	 */
	protected DualKeyMap clients = new DualKeyMap(long.class, ClientBinderRecipient.class);												// 接続中のクライアント情報
		
	protected RecordProfile recordProfile = null;																						// 録画の解像度、レートなど
	/**
	 * Copied from settings.recordLimit. A value of 0 or less means no quota, and
	 * trimStorageAndGetInterval then uses only the volume's free space.
	 */
	protected int storageLimitGb = 0;																									// 保管量制限
	
	protected Intent alarmIntent = null;																								// 申し送り用インテント
	protected PendingIntent alarmPendingIntent = null;																					// 申し送り用ペンディングインテント(実際にAndroidが実行する)
	protected Intent activityIntent = null;																								// アプリ起動用インテント
	protected PendingIntent activityPendingIntent = null;																				// アプリ起動用インテント(実際に通知タップ時に実行される)
	protected Notification readyNotification = null;																					// 待機中通知
	protected Notification recordingNotification = null;																				// 録画中通知
	protected Notification stoppedNotification = null;																					// 録画停止通知
	protected Notification errorNotification = null;																					// 録画エラー通知
	
	protected PowerManager.WakeLock wakeLock = null;																					// 待ち受けロック
	/**
	 * Recomputed on every pass as holdActive or previewActive or recording. startForeground and
	 * stopForeground are called only when this flag changes between passes.
	 */
	protected boolean inForeground = false;																								// フォアグランド実行フラグ
	/**
	 * True while preview, recording or a linked local client exists, and for HOLD_DELAY
	 * afterwards. A LocationThread runs for as long as this stays true.
	 */
	protected boolean holdActive = false;																								// 番兵作動	
	/**
	 * True while recording, or while any client with flag 3 is in the map. entries is loaded when
	 * it turns on and cleared when it turns off.
	 */
	protected boolean cacheActive = false;																								// 録画記録キャッシュ作動
	protected boolean previewActive = false;																							// プレビュー作動
	protected boolean recording = false;																								// 録画作動
	protected boolean recordError = false;																								// 録画エラーフラグ
	/**
	 * Taken from the continueFlg extra of ACTION_RECORD_ERROR when errorno is non-zero. When
	 * recording stops with both this and recordError set, the stop step posts ACTION_RECORD_START
	 * to begin again.
	 */
	protected boolean continueAfterError = false;																						// 録画エラー後再開フラグ
	protected boolean hasRemoteClient = false;																							// リモートクライアント有りフラグ
	protected boolean hasLocalClient = false;																							// アプリ内接続有りフラグ
	
	protected LocationThread locationThread = null;																							// 軌跡記録用
	/**
	 * elapsedRealtime value at which the hold period ends, or -1 when no countdown runs. Any value
	 * of 0 or more also makes the pass keep an alarm scheduled.
	 */
	protected long holdDeadline = -1;																									// 番兵時間
	
	protected String storagePath = null;																								// 動画保管先指定
	protected File storageRoot = null;																									// 動画保管先ルートディレクトリ
	protected File recordDir = null;																									// 動画保管先ディレクトリ
	/**
	 * RecordInfo items sorted by startTime when loaded from disk. The entry being recorded is
	 * appended at the end. Created in onCreate and set to null in onDestroy.
	 */
	protected GrowableArray entries = null;																								// 録画リストキャッシュ
	/**
	 * Also the switch for periodic storage checks. At 0 or more, each pass compares the current
	 * time with nextCheckTime and keeps an alarm scheduled; -1 turns the checks off.
	 */
	protected long checkStartTime = -1;																									// 前回のキャッシュ更新時間(未更新時は-1)
	protected long nextCheckTime = -1;																									// 次回のキャッシュ更新時間
	
	protected CameraState cameraState = new CameraState();																				// 公開状態情報
	/**
	 * Set by any step that changes cameraState. The end of the pass sends one notification and
	 * clears it, so several changes in one pass reach clients once.
	 */
	protected boolean stateDirty = false;																								// 公開状態変更フラグ
	/**
	 * Client-facing mirror of entries, rebuilt by syncRecordList. Its keys equal the entry titles,
	 * and its items are also ordered by startTime.
	 */
	protected RecordList recordList = new RecordList();																					// 録画リストキャッシュ
	protected boolean clientsDirty = false;																								// 録画リスト変更フラグ
	
	/**
	 * Non-null only between the session start step, which runs when preview or recording first
	 * turns on, and the session end step, which runs when both are off. During that time it is
	 * also published as app.recorder.
	 */
	protected VideoRecorder cameraSession = null;																						// カメラセッション
	protected RecorderListener sessionListener = null;																					// リスナー
	
	/**
	 * The same object is returned by every onBind, and onDestroy calls its disconnectAll.
	 */
	protected RecordServiceStub binder = new RecordServiceStub(this);																	// 自身に対するバインダ
	
	
	/************** 共通メソッド  *****************************************/

	/**
	 * ストレージを空きサイズを確認して不足ならば削除を行う
	 * @param	limitGb		制限サイズ(GB)、制限なし時は0以下
	 * @param	inStorage	保管先ディレクトリ
	 * @param	systemTime	現在時刻
	 * @return 次回のチェック間隔、ボリュームの空きがない場合は0、録画中のものが無い場合は-1
	 */
	protected int trimStorageAndGetInterval( int limitGb, File inStorage, long systemTime )
	{
		// 合計サイズを算出
		long totalSpace = 0;
		// Needs entries to be non-null, so it only works between onCreate and onDestroy. The first
		// loop totals the bytes on disk taken by all listed recordings.
		for ( int i = 0; i < entries.size(); i++ ) {
			RecordInfo entry = (RecordInfo)entries.get(i);
			if ( entry.recording == true ) {
				entry.controlFileSize = 0;
				if ( entry.controlFile != null && entry.controlFile.exists() == true && entry.controlFile.isFile() == true ) {
					entry.controlFileSize = entry.controlFile.length();
				}
				entry.videoFileSize = 0;
				if ( entry.videoFile != null && entry.videoFile.exists() == true && entry.videoFile.isFile() == true ) {
					entry.videoFileSize = entry.videoFile.length();
				}
			}
			// Each entry's footprint is the control file plus the video. Only entries still being
			// written are re-measured from disk; finished entries keep the sizes read at load
			// time.
			totalSpace += entry.controlFileSize + entry.videoFileSize;
		}
		
		// 必要量を算出
		long reqSpace = 0;
		// Reserve: each recording entry adds 512 bytes plus one second of its measured write rate,
		// and the rates are summed in bytes per millisecond. The 0.08 added per recording entry
		// keeps reqBitrate above zero whenever anything records, even before a rate is measurable.
		// Example: one entry at 100 bytes/ms gives reqSpace 100,512 and reqBitrate 100.08.
		double reqBitrate = 0;
		for ( int i = 0; i < entries.size(); i++ ) {
			RecordInfo entry = (RecordInfo)entries.get(i);
			if ( entry.recording == true ) {
				reqSpace += 512;
				reqBitrate += 0.08;
				if ( entry.duration >= 0 && systemTime > entry.duration ) {
					// For a recording entry, duration holds the elapsedRealtime tick at which
					// recording started, so this is video bytes per millisecond. Example:
					// 1,000,000 bytes after 10,000 ms gives 100 bytes/ms.
					double bitrate = (double)entry.videoFileSize / (double)(systemTime - entry.duration);	// 動画のビットレート(1ミリ秒当たり)
					reqSpace += (long)( 1000 * bitrate );		// 動画が1秒分蓄積されたサイズを算出
					reqBitrate += bitrate;
				}
			}
		}
		// The reserve never drops below 1024 bytes. For example, a recording with no measured rate
		// yet asks for 512 bytes and is raised to 1024.
		if ( reqSpace < 1024 ) {
			reqSpace = 1024;
		}
		
		// 最低限の必要量を算出
		long freeSpace = 0;
		boolean hasLimit = false;
		// With a quota, free space is the quota in bytes minus what the listed recordings use.
		// Example: 2 GB with 1.5 GB used leaves 536,870,912 bytes. limitGb is cast to long before
		// the multiplications, so the product does not overflow int.
		if ( limitGb > 0 ) {
			freeSpace = (long)limitGb * 1024 * 1024 * 1024 - totalSpace;
			hasLimit = true;
		}
		// The volume's free space replaces the quota figure when it is smaller or when there is no
		// quota, so the tighter limit wins. If neither is known, hasLimit stays false and nothing
		// is deleted.
		if ( inStorage != null && inStorage.exists() == true && inStorage.isDirectory() == true ) {
			long nowFreeSpace = inStorage.getFreeSpace();
			if ( hasLimit == false || nowFreeSpace < freeSpace ) {
				freeSpace = nowFreeSpace;
				hasLimit = true;
			}
		}
		// Deletion takes the first non-recording entry in list order, which is the oldest by
		// startTime after loadRecordEntries. It removes that entry's files and list item, then
		// scans again from the start while space is still short.
		if ( hasLimit == true && freeSpace < reqSpace ) {	
			boolean doAgain = true;
			while ( doAgain == true ) {
				// 古い順に削除対象を探索
				doAgain = false;
				for ( int i = 0; i < entries.size(); i++ ) {
					RecordInfo entry = (RecordInfo)entries.get(i);
					if ( entry.recording == false ) {
						if ( entry.controlFile != null && entry.controlFile.exists() == true && entry.controlFile.isFile() == true ) {
							try {
								entry.controlFile.delete();
							} catch ( SecurityException e ) {
							}
							// If the control file is still there after the delete attempt, the
							// entry is kept and the next older one is tried. The video is only
							// deleted once the control file is gone.
							if ( entry.controlFile == null || entry.controlFile.exists() == false || entry.controlFile.isFile() == false ) {
							}else{
								continue;
							}
						}
						if ( entry.videoFile != null && entry.videoFile.exists() == true && entry.videoFile.isFile() == true ) {
							try {
								entry.videoFile.delete();
							} catch ( SecurityException e ) {
							}
						}
						// The recorded sizes are credited even if the video delete failed. The
						// loop ends once the space is enough, or when a pass finds nothing it can
						// delete.
						freeSpace += entry.controlFileSize + entry.videoFileSize;
						if ( freeSpace - reqSpace < 0 ) {
							doAgain = true;
						}
						// Removing the item shifts the later indexes, so the for loop is left with
						// break and restarted by the while loop.
						entries.remove(i);
						break;
					}
				}
			}
		}
		// Returns 0 when the reserve still does not fit after deleting, and -1 when nothing is
		// recording. Otherwise the spare bytes divided by the write rate give the milliseconds
		// until the space runs out, which are mapped to a check interval below.
		if ( freeSpace - reqSpace < 0 ) {
			return 0;										// 空き容量無し
		}else if ( reqBitrate <= 0 ) {
			return -1;										// 録画中のもの無し
		}
		long remain = (long) ( ( freeSpace - reqSpace ) / reqBitrate );		// 空き容量が0になるまでの時間を算出
		// Under 5 s left gives a 200 ms interval, under 60 s gives 1000 ms, and anything longer
		// gives 10000 ms. Example: 10,000,000 spare bytes at 100.08 bytes/ms last about 99,920 ms,
		// so the next check is in 10 s.
		int interval = (int)( remain < 5000 ? 200 : ( remain < 60000 ? 1000 : 10000 ) );
		return interval;	// 次回チェック間隔
	}	
	
	/**
	 * 次に割り当てるシーケンス番号を取得する
	 * @return シーケンス番号
	 */
	protected long nextSequence()
	{
		// Returns the current value and then advances the counter. After Long.MAX_VALUE is
		// returned the counter overflows to a negative value and is reset to 0, so returned values
		// are never negative.
		long sequence = this.sequence;
		this.sequence++;
		if ( this.sequence < 0 ) {
			this.sequence = 0;
		}
		return sequence;
	}
	
	/**
	 * 録画リストキャッシュを読み込む
	 * @param	inFolder	録画ファイルの存在するフォルダ	
	 */
	protected void loadRecordEntries( File inFolder )
	{
		// Cleared first, so a null, missing or unreadable folder leaves entries empty instead of
		// stale.
		entries.clear();
		if ( inFolder == null || inFolder.exists() == false || inFolder.isDirectory() == false ) {
			return;
		}
		File[] files = inFolder.listFiles();
		// listFiles returns null when the directory cannot be read, and that is treated like an
		// empty folder.
		if ( files == null ) {
			return;
		}
		for ( File file: files ) {
			if ( file.isFile() == false ) {
				continue;
			}
			// ファイル名の拡張子が対象ではない場合はスキップ
			String fileName = file.getName();
			String baseName = null;
			// Only .jwoc files are listed; the title is the name without the extension, and the
			// video is expected at the same name with .mp4.
			if ( fileName.endsWith(".jwoc") == true ) {
				baseName = fileName.substring(0, fileName.length()-".jwoc".length());
			}
			if ( baseName == null ) {
				continue;
			}
			// A control file that RecordFile cannot open is skipped entirely, so its video is not
			// listed either.
			RecordFile jwocFile = RecordFile.openExisting(file);
			if ( jwocFile == null ) {
				continue;
			}
			RecordInfo entry = new RecordInfo(this);
			entry.title = baseName;
			// Entries read from disk are never marked as recording. Their duration is the stored
			// elapsed time, not a start tick as for the live entry.
			entry.recording = false;
			entry.errorCode = jwocFile.status;
			entry.continued = jwocFile.continued;
			entry.startTime = jwocFile.clock.toPacked();
			entry.duration = jwocFile.elapsedTime;
			entry.controlFile = jwocFile.file;
			entry.controlFileSize = jwocFile.dataSize;
			entry.videoFile = new File( inFolder, baseName + ".mp4" );
			entry.videoFileSize = 0;
			if ( entry.videoFile != null && entry.videoFile.exists() == true && entry.videoFile.isFile() == true ) {
				entry.videoFileSize = entry.videoFile.length();
			}
			// 開始時刻順に挿入
			int index;
			// Linear insertion after every entry with an equal or earlier startTime keeps the list
			// sorted, and keeps ties in directory listing order.
			for ( index = 0; index < entries.size(); index++ ) {
				RecordInfo entry2 = (RecordInfo)entries.get(index);
				if ( entry2.startTime > entry.startTime ) {
					break;
				}
			}
			entries.insert( index, entry );
			
			// Closed only after its fields are copied; the entry keeps the File from
			// jwocFile.file, not the open RecordFile.
			jwocFile.close(); 
		}			
	}
	
	/**
	 * 削除された動画を省く
	 * @param	inRequest	削除要求
	 */
	protected void removeDeletedRecords(RecordList inRequest)
	{
		// Matches each non-recording entry to a request item whose key equals its title. A match
		// loses its control file first, then its video, then its list item. The scan restarts
		// after each removal because indexes shift. An entry whose control file survives the
		// delete stays listed.
		boolean doAgain = true;
		while ( doAgain == true ) {
			doAgain = false;
			for ( int i = 0; i < entries.size(); i++ ) {
				RecordInfo recordInfo = (RecordInfo)entries.get(i);
				if ( recordInfo.recording == true ) {
					continue;
				}
				RecordListEntry delTarget = null;
				for ( int j = 0; j < inRequest.records.size(); j++ ) {
					RecordListEntry delInfo = (RecordListEntry)inRequest.records.get(j);
					if ( delInfo.key.equals(recordInfo.title) == true ) {
						delTarget = delInfo; 
						break;
					}
				}
				if ( delTarget == null ) {
					continue;
				}
				
				if ( recordInfo.controlFile != null && recordInfo.controlFile.exists() == true && recordInfo.controlFile.isFile() == true ) {
					try {
						recordInfo.controlFile.delete();
					} catch ( SecurityException e ) {
					}
					if ( recordInfo.controlFile == null || recordInfo.controlFile.exists() == false || recordInfo.controlFile.isFile() == false ) {
					}else{
						continue;
					}
				}
				if ( recordInfo.videoFile != null && recordInfo.videoFile.exists() == true && recordInfo.videoFile.isFile() == true ) {
					try {
						recordInfo.videoFile.delete();
					} catch ( SecurityException e ) {
					}
				}
				entries.remove(i);
				doAgain = true;
				break;
			}
		}
	}
	
	/**
	 * 接続したクライアントを登録する (有効になるまでリンクはしない)
	 * @param	client	接続したクライアント
	 */
	protected void handleClientConnect( ClientBinderRecipient client )
	{
		// The new client starts unlinked and only becomes active through markClientActive.
		// Displaced clients below are unlinked and sent onStop but stay in the map, so they still
		// count in the onStartCommand scans that ignore linked.
		synchronized ( clients ) {
			// クライアントリンクを切る
			client.linked = false;
		}
		// 排他クライアントを切断する
		if ( client != null ) {
			// A newcomer makes every other client with the same flag value unlinked. A flag 1
			// newcomer also gets onStateChanged right away, so it does not wait for the next
			// change to learn the current state.
			if ( client.clientFlags == 1 ) {
				synchronized ( clients ) {
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient other = (ClientBinderRecipient)clients.valueAt(i);
						if ( other != client && other.clientFlags == 1 ) {
							other.linked = false;
							try {
								// A RemoteException from a gone client is ignored, so the loop
								// still reaches the remaining clients.
								other.client.onStop();
							} catch (RemoteException e) {
							}
						}
					}
				}
				// 現在の状態を通知する
				CameraState cameraState2 = new CameraState(this.cameraState);
				try {
					client.client.onStateChanged(cameraState2);
				} catch (RemoteException e) {
				}
			}else if ( client.clientFlags == 2 ) {
				synchronized ( clients ) {
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient other = (ClientBinderRecipient)clients.valueAt(i);
						if ( other != client && other.clientFlags == 2 ) {
							other.linked = false;
							try {
								other.client.onStop();
							} catch (RemoteException e) {
							}
						}
					}
				}
			}else if ( client.clientFlags == 3 ) {
				synchronized ( clients ) {
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient other = (ClientBinderRecipient)clients.valueAt(i);
						if ( other != client && other.clientFlags == 3 ) {
							other.linked = false;
							try {
								other.client.onStop();
							} catch (RemoteException e) {
							}
						}
					}
				}
			}else if ( client.clientFlags == 4 ) {
				synchronized ( clients ) {
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient other = (ClientBinderRecipient)clients.valueAt(i);
						if ( other != client && other.clientFlags == 4 ) {
							other.linked = false;
							try {
								other.client.onStop();
							} catch (RemoteException e) {
							}
						}
					}
				}
			}else if ( client.clientFlags == 5 ) {
				synchronized ( clients ) {
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient other = (ClientBinderRecipient)clients.valueAt(i);
						if ( other != client && other.clientFlags == 5 ) {
							other.linked = false;
							try {
								other.client.onStop();
							} catch (RemoteException e) {
							}
						}
					}
				}
			}
		}
		// サービス動作
		Intent intent = new Intent();
		// The change is applied later: the intent goes back to onStartCommand, which recomputes
		// the preview and client flags from the map under the service lock. A SecurityException
		// from startService is swallowed, which leaves the flags unchanged until another intent
		// arrives.
		intent.setClass( this, getClass() );
		intent.setAction(ACTION_CLIENT_CHANGE);
		try {
			startService(intent);
		} catch (SecurityException e) {
		}
	}
	
	/**
	 * 録画に対し動画削除を実行する
	 * @param	client		クライアント
	 * @param	deleteList	削除対象リスト
	 */
	protected void requestDeleteRecords( ClientBinderRecipient client, RecordList deleteList )
	{
		// サービス動作
		Intent intent = new Intent();
		// The list travels as the recordList parcelable extra. Files are deleted later, in the
		// ACTION_DELETE_RECORD_LIST branch.
		intent.setClass( this, getClass() );
		intent.setAction(ACTION_DELETE_RECORD_LIST);
		intent.putExtra("recordList", deleteList);
		try {
			startService(intent);
		} catch (SecurityException e) {
		}
	}

	/**
	 * 録画リストキャッシュを同期する
	 * @param	systemTime	現在時刻	
	 * @return	リスト変更フラグ
	 */
	protected boolean syncRecordList( long systemTime )
	{
		// Works in two phases against entries. First it drops list items whose key matches no
		// entry title, restarting after each removal. Then, for each entry, it keeps an identical
		// item, or removes a differing one and reinserts an updated item at its startTime
		// position. Returns true if anything was added, removed or replaced.
		boolean changed = false;
		
		// 対応する録画が無いレコードの削除
		boolean doAgain = true;
		while ( doAgain == true ) {
			doAgain = false;
			for ( int i = 0; i < recordList.records.size(); i++ ) {
				RecordListEntry record = (RecordListEntry)recordList.records.get(i);
				RecordInfo entry = null;
				for ( int j = 0; j < entries.size(); j++ ) {
					RecordInfo candidate = (RecordInfo)entries.get(j);
					if ( candidate.title.equals(record.key) == true ) {
						entry = candidate;
						break;
					}
				}
				if ( entry == null ) {
					recordList.records.remove(i);
					doAgain = true;
					changed = true;
					break;
				}
			}
		}
		// 順番に対応するデータとの比較
		for ( int i = 0; i < entries.size(); i++ ) {
			RecordInfo newRecord = (RecordInfo)entries.get(i);
			// For the recording entry, duration carries the elapsed milliseconds since the start
			// tick (never negative). It changes on every call, so that entry is re-inserted and
			// changed comes back true each time while recording.
			long duration = newRecord.duration;
			if ( newRecord.recording == true ) {
				// Example: start tick 1,000,000 and systemTime 1,012,500 give 12,500 ms. A
				// systemTime earlier than the start tick gives 0.
				duration = systemTime - duration;
				if ( duration < 0 ) {
					duration = 0;
				}
			}
			RecordListEntry record = null;
			boolean unchanged = false;
			for ( int j = 0; j < recordList.records.size(); j++ ) {
				RecordListEntry candidate = (RecordListEntry)recordList.records.get(j);
				if ( candidate.key.equals(newRecord.title) == true ) {
					record = candidate;
					// RecordListEntry fields mirror RecordInfo, with the files as paths. A null
					// file compares as "".
					if ( record.recording == newRecord.recording
							&& record.errorCode == newRecord.errorCode
							&& record.continued == newRecord.continued
							&& record.startTime == newRecord.startTime
							&& record.duration == duration
							&& record.controlFilePath.equals( newRecord.controlFile != null ? newRecord.controlFile.getAbsolutePath() : "" )
							&& record.controlFileSize == newRecord.controlFileSize
							&& record.videoFilePath.equals( newRecord.videoFile != null ? newRecord.videoFile.getAbsolutePath() : "" )
							&& record.videoFileSize == newRecord.videoFileSize ) {
						unchanged = true;
						break;
					}
					// A record that differs is taken out and re-inserted below, so the list stays
					// ordered by startTime.
					recordList.records.remove(j);
					break;
				}
			}
			if ( unchanged == false ) {
				// A new item gets a copy of the title as its key. An item removed above keeps its
				// key, and all its other fields are overwritten.
				if ( record == null ) {
					record = new RecordListEntry();
					record.key = new String(newRecord.title);
				}
				record.recording = newRecord.recording;
				record.errorCode = newRecord.errorCode;
				record.continued = newRecord.continued;
				record.startTime = newRecord.startTime;
				record.duration = duration;
				record.controlFilePath = new String( newRecord.controlFile != null ? newRecord.controlFile.getAbsolutePath() : "" );
				record.controlFileSize = newRecord.controlFileSize;
				record.videoFilePath = new String( newRecord.videoFile != null ? newRecord.videoFile.getAbsolutePath() : "" );
				record.videoFileSize = newRecord.videoFileSize;
				// 開始時刻順に挿入
				int l;
				// Inserted after any item with an equal or earlier startTime, the same rule
				// loadRecordEntries uses for entries.
				for ( l = 0; l < recordList.records.size(); l++ ) {
					RecordListEntry record2 = (RecordListEntry)recordList.records.get(l);
					if ( record2.startTime > record.startTime ) {
						break;
					}
				}
				recordList.records.insert( l, record );
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * 設定情報からディレクトリフォルダを抽出する
	 * @param	record		設定情報	
	 * @return ディレクトリフォルダの配列、アクセスできないものはnull
	 */
	protected File[] resolveStorageDirs( String record )
	{
		// The setting is split at its first '|': the part before it picks the volume, and the rest
		// names a subfolder under it. With no '|' the path stays empty and both results are null.
		File[] dirs = new File[2];
		dirs[0] = null;
		dirs[1] = null;
		
		String path = "";
		if ( record.indexOf("|") >= 0 ) {
			path = (String)record.substring(0,record.indexOf("|"));
			record = (String)record.substring(record.indexOf("|")+1);
		}
		// The two starred values are resolved through StorageInfo.listStorages. "*2" prefers the
		// first volume that is both writable and removable. Either value otherwise falls back to
		// the first volume listed, and with no volumes the path becomes empty.
		if ( path.equals("*1") == true || path.equals("*2") == true ) {
			StorageInfo[] storages = StorageInfo.listStorages(this);
			int storageIndex = -1;
			if ( storages.length > 0 ) {
				for ( int i = 0; i < storages.length; i++ ) {
					if ( path.equals("*2") ) {
						if ( storages[i].writable == true && storages[i].removable == true ){
							storageIndex = i;
							break;
						}
					}
				}
				if ( storageIndex < 0 ) {
					// 適当なストレージフォルダを使用
					storageIndex = 0;
				}
			}
			if ( storageIndex >= 0 ) {
				path = storages[storageIndex].path;
			}else{
				path = "";
			}
		}
		// Index 0 is set only to an existing directory. Index 1 is the subfolder under it, which
		// may not exist yet; the recording start step creates it when needed.
		if ( path.equals("") == false ) {												// 保管先が正常な場合だけ処理する
			File tempFolder = new File(path);
			if ( tempFolder != null && tempFolder.exists() == true && tempFolder.isDirectory() == true ) {
				dirs[0] = tempFolder;
				if ( record != null ) {
					File tempFolder2 = new File(tempFolder, record);
					if ( tempFolder2 != null ) {
						dirs[1] = tempFolder2;
					}
				}
			}
		}
		return dirs;
	}
	
	/**
	 * Sends a CameraState built from the current one to every client with flag 1, linked or not,
	 * while holding the clients lock. A RemoteException from one client does not stop the others.
	 */
	protected void notifyStateChanged(  )
	{
		CameraState cameraState = new CameraState(this.cameraState);
		synchronized ( clients ) {
			for ( int i = 0; i < clients.size(); i++ ) {
				ClientBinderRecipient client = (ClientBinderRecipient)clients.valueAt(i);
				if ( client.clientFlags == 1 ) {
					try {
						client.client.onStateChanged(cameraState);
					} catch (RemoteException e) {
					}
				}
			}
		}		
	}
	
	/**
	 * Sends onStop first, then unlinks the client under the clients lock and posts
	 * ACTION_CLIENT_CHANGE. The client stays in the map, so only the checks that look at linked
	 * stop counting it.
	 */
	protected void releaseClient( ClientBinderRecipient client )
	{
		if ( client != null ) {
			try {
				client.client.onStop();
			} catch (RemoteException e) {
			}
		}
		synchronized ( clients ) {
			// クライアントリンクを切る
			client.linked = false;
		}
		// サービス動作
		Intent intent = new Intent();
		intent.setClass( this, getClass() );
		intent.setAction(ACTION_CLIENT_CHANGE);
		try {
			startService(intent);
		} catch (SecurityException e) {
		}
	}

	/**
	 * Only clients with flag 3 receive the list. One RecordList built from the current list is
	 * passed to all of them.
	 */
	protected void notifyRecordListChanged(  )
	{
		RecordList recordList = new RecordList(this.recordList);
		synchronized ( clients ) {
			for ( int i = 0; i < clients.size(); i++ ) {
				ClientBinderRecipient client = (ClientBinderRecipient)clients.valueAt(i);
				if ( client.clientFlags == 3 ) {
					try {
						client.client.onRecordListChanged( recordList );
					} catch (RemoteException e) {
					}
				}
			}
		}
	}

	/**
	 * A client that is already linked causes nothing. Only the change to linked posts
	 * ACTION_CLIENT_CHANGE, and that pass can start preview when the client has flag 1.
	 */
	protected void markClientActive( ClientBinderRecipient client ) {
		synchronized ( clients ) {
			if ( client.linked != false ) {
				return;
			}
			client.linked = true;
		}
		// サービス動作
		Intent intent = new Intent();
		intent.setClass( this, getClass() );
		intent.setAction(ACTION_CLIENT_CHANGE);
		try {
			startService(intent);
		} catch (SecurityException e) {
		}
	}

	/**
	 * Only a linked client is changed. The resulting pass can stop preview and start the hold
	 * countdown.
	 */
	protected void markClientInactive( ClientBinderRecipient client ) {
		synchronized ( clients ) {
			if ( client.linked == false ) {
				return;
			}
			// クライアントリンクを切る
			client.linked = false;
		}
		// サービス動作
		Intent intent = new Intent();
		intent.setClass( this, getClass() );
		intent.setAction(ACTION_CLIENT_CHANGE);
		try {
			startService(intent);
		} catch (SecurityException e) {
		}
	};

	/**
	 * Only posts the action, so the recording flags change when onStartCommand handles it, not
	 * before this returns.
	 */
	protected void requestRecordStart(ClientBinderRecipient client) 
	{
		// サービス動作
		Intent intent = new Intent();
		intent.setClass( this, getClass() );
		intent.setAction(ACTION_RECORD_START);
		try {
			startService(intent);
		} catch (SecurityException e) {
		}
	}

	protected void requestRecordStop(ClientBinderRecipient client) 
	{
		// サービス動作
		Intent intent = new Intent();
		intent.setClass( this, getClass() );
		intent.setAction(ACTION_RECORD_STOP);
		try {
			startService(intent);
		} catch (SecurityException e) {
		}
	}

	/* ==========================================================
	 * プロセス開始メソッド
	 * ========================================================== */

	@Override
	public IBinder onBind(Intent intent) 
	{
		// The intent's action is read only for the debug log, and every bind gets the same binder.
		if ( BaseApplication.debugLogging ) {
			String action = null;
			if ( intent != null ) {
				action = intent.getAction();
			}
			if ( action == null ) {
				action = "";
			}
			Log.d("Debug", "CameraService.onBind:" + action );
		}
		return binder;
	}
	
	@Override
	public void onCreate() 
	{
		// The settings must be copied from the store before recordProfile and storageLimitGb are
		// derived from them. The receiver is registered with LocalBroadcastManager, so only
		// PREFERENCE_CHANGE broadcasts sent inside this process reach it.
		if ( BaseApplication.debugLogging ) {
			Log.d("Debug", "CameraService.onCreate");
		}
		super.onCreate();

		Resources res = getResources();
		
		app = (BaseApplication)getApplication();
		store = app.getStorageManager();
		store.init();
		settings = new CameraSettings();
		store.copyTo(this.settings);
		prefReceiver = new ServicePreferenceReceiver( this );
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE");
		LocalBroadcastManager.getInstance(this).registerReceiver( prefReceiver, filter );
		
		clients.clear();
		
		recordProfile = new RecordProfile();
		recordProfile.codec = settings.codec;
		recordProfile.frameWidth = settings.frameWidth;
		recordProfile.frameHeight = settings.frameHeight;
		recordProfile.frameRate = settings.frameRate;
		recordProfile.bitrate = settings.bitrate;
		storageLimitGb = settings.recordLimit;
		
		alarmIntent = new Intent();
		alarmIntent.setClass( this, app.getRecorderClass() );
		alarmIntent.setAction(ACTION_ALARM);
		// Request code 0 with FLAG_UPDATE_CURRENT gives a single pending intent. Each AlarmManager
		// set and cancel in onStartCommand refers to it, so a new schedule replaces the old one.
		alarmPendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		activityIntent = new Intent( this, app.getCameraActivityClass() );
		activityIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Four notifications are built up front and all posted under id 100, the same id
		// startForeground uses. Posting a different one therefore replaces the foreground
		// notification in place.
		NotificationBuilder readyBuilder = NotificationBuilder.create(this);
		readyBuilder.setIcon( R.drawable.ic_cameranotification );
		readyBuilder.setWhen( 0L );
		readyBuilder.setOngoing( true );
		readyBuilder.setTicker( "" );
		readyBuilder.setLatestEventInfo( res.getString(R.string.title_cameranotification), res.getString(R.string.text_cameranotification_ready), activityPendingIntent );
		readyNotification = readyBuilder.build();
		readyNotification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationBuilder recordingBuilder = NotificationBuilder.create(this);
		recordingBuilder.setIcon( R.drawable.ic_cameranotification );
		recordingBuilder.setWhen( 0L );
		recordingBuilder.setOngoing( true );
		recordingBuilder.setTicker( res.getString(R.string.text_cameranotification_record_start) );
		recordingBuilder.setLatestEventInfo( res.getString(R.string.title_cameranotification), res.getString(R.string.text_cameranotification_recording), activityPendingIntent );
		recordingNotification = recordingBuilder.build();
		recordingNotification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationBuilder stoppedBuilder = NotificationBuilder.create(this);
		stoppedBuilder.setIcon( R.drawable.ic_cameranotification );
		stoppedBuilder.setWhen( 0L );
		stoppedBuilder.setOngoing( true );
		stoppedBuilder.setTicker( res.getString(R.string.text_cameranotification_record_stop) );
		stoppedBuilder.setLatestEventInfo( res.getString(R.string.title_cameranotification), res.getString(R.string.text_cameranotification_ready), activityPendingIntent );
		stoppedNotification = stoppedBuilder.build();
		stoppedNotification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationBuilder errorBuilder = NotificationBuilder.create(this);
		errorBuilder.setIcon( R.drawable.ic_cameranotification );
		errorBuilder.setWhen( 0L );
		errorBuilder.setOngoing( true );
		errorBuilder.setTicker( res.getString(R.string.text_cameranotification_record_error) );
		errorBuilder.setLatestEventInfo( res.getString(R.string.title_cameranotification), res.getString(R.string.text_cameranotification_ready), activityPendingIntent );
		errorNotification = errorBuilder.build();
		errorNotification.flags |= Notification.FLAG_NO_CLEAR;
		
		// Every flag starts in the idle state, so the first onStartCommand pass sees all its saved
		// previous values as false. entries is created here, so the methods that read it work from
		// the first pass on.
		wakeLock = null;
		inForeground = false;
		holdActive = false;
		cacheActive = false;
		previewActive = false;
		recording = false;
		recordError = false;
		continueAfterError = false;
		hasRemoteClient = false;
		hasLocalClient = false;
		locationThread = null;
		holdDeadline = -1;
		
		storagePath = null;
		storageRoot = null;
		recordDir = null;
		entries = new GrowableArray(RecordInfo.class);
		checkStartTime = -1;
		nextCheckTime = -1;
		
		cameraState.reset();
		stateDirty = false;
		recordList.clear();
		clientsDirty = false;

		cameraSession = null;
		sessionListener = null;
		
		// フォアグランドから離脱
		synchronized (this) {
			stopForeground(true);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		if ( BaseApplication.debugLogging ) {
			String action = null;
			if ( intent != null ) {
				action = intent.getAction();
			}
			if ( action == null ) {
				action = "";
			}
			Log.d("Debug", "CameraService.onUnbind:" + action );
		}
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	@Override
	public void onDestroy() 
	{
		if ( BaseApplication.debugLogging ) {
			Log.d("Debug", "CameraService.onDestroy");
		}

		// Runs the same teardown steps as the end of onStartCommand with every flag forced off.
		// Recording, preview, session, cache and tracker are stopped in that order, and clients
		// get one last notification before they are disconnected.
		synchronized (this) {
		
			long systemTime = SystemClock.elapsedRealtime();
			
			android.app.AlarmManager alarmManager = null;
			android.app.NotificationManager notifyManager = null;
			
			// アラームの解除
			if ( ( holdDeadline >= 0 || checkStartTime >= 0 ) ) {
				if ( alarmManager == null ) {
					alarmManager = (android.app.AlarmManager)getSystemService(android.content.Context.ALARM_SERVICE);
				}
				if ( alarmManager != null ) {
					alarmManager.cancel(alarmPendingIntent);
				}
			}
			
			// 変更前の状態を確認
			boolean wasForeground = inForeground;
			boolean wasHoldActive = holdActive;
			boolean wasCacheActive = cacheActive;
			boolean wasPreviewActive = previewActive;
			boolean wasRecording = recording;
			
			// 状態の切り替え
			holdActive = false;																// 番兵は停止
			cacheActive = false;															// キャッシュ処理無し
			previewActive = false;															// プレビューは切れる
			recording = false;																// 録画は切れる
			recordError = false;															// エラー状態に無し
			continueAfterError = false;														// エラー状態に無し
			hasRemoteClient = false;														// 外部接続は切れる
			hasLocalClient = false;
			inForeground = false;															// 一旦フォアグランドを解除
			if ( holdActive == true || previewActive == true || recording == true ) {		// 番兵かプレビューか録画中なら
				inForeground = true;														// フォアグランド実行に入る
			}
			
			// 録画の終了処理
			if ( recording == false && wasRecording == true ) {								// 録画停止のとき
				cameraSession.stopRecord();
				cameraState.recording = false;
				cameraState.timestamp = 0;
				stateDirty = true;
				
				// リストキャッシュを再読み込み
				storagePath = settings.recordFolder;
				File[] recordFolder = resolveStorageDirs( storagePath );
				storageRoot = recordFolder[0];
				recordDir = recordFolder[1];
				loadRecordEntries(recordDir);
				checkStartTime = -1;
				nextCheckTime = -1;
				// Reloading from disk replaces the live entry with the one read from its control
				// file, and the list push goes out before clients are disconnected.
				if ( syncRecordList( systemTime ) == true ) {
					clientsDirty = true;
				}
				
				if ( notifyManager == null ) {
					notifyManager = (android.app.NotificationManager)getSystemService( NOTIFICATION_SERVICE );
				}
				if ( notifyManager != null ) {
					notifyManager.notify(
							100,
							( recordError == true && continueAfterError == false ? errorNotification : stoppedNotification )
					);
				}
				
				if ( recordError == true && continueAfterError == true ) {					// エラー状態で続きが有効な場合は続きから
					// サービス動作
					Intent intent = new Intent();
					intent.setClass( this, getClass() );
					intent.setAction(ACTION_RECORD_START);
					try {
						startService(intent);
					} catch (SecurityException e) {
					}
				}
			}
			
			// プレビューの終了処理
			if ( previewActive == false && wasPreviewActive == true ) {						// プレビュー停止のとき
				cameraSession.stopPreview();
			}
			
			// セッションの終了
			if ( previewActive == false && recording == false && ( wasPreviewActive == true || wasRecording == true ) ) {
				if ( locationThread != null ) {
					locationThread.setListener(null);												// セッションを外す
				}
				// Ending the session also clears app.recorder and releases the wake lock taken
				// when the session started.
				cameraSession.stop();
				cameraSession.removeListener(sessionListener);
				sessionListener = null;
				cameraSession = null;
				app.recorder = null;															// アプリ側のセッション公開を解除する
				cameraState.sessionActive = false;
				stateDirty = true;
				if ( wakeLock != null ) {
					wakeLock.release();
					wakeLock = null;
				}
			}
			
			// リストキャッシュの削除
			if ( cacheActive == false && wasCacheActive == true ) {
				entries.clear();
				checkStartTime = -1;
				nextCheckTime = -1;
			}
			
			// 軌跡記録オブジェクトの削除
			if ( holdActive == false && wasHoldActive == true ) {
				if ( locationThread != null ) {
					locationThread.stopTracking();
				}
				locationThread = null;
				holdDeadline = -1;
			}
	
			// フォアグランドから離脱
			if ( inForeground == false && wasForeground == true ) {
				stopForeground(true);
			}
		
			if ( stateDirty == true ) {
				notifyStateChanged();
				stateDirty = false;
			}
			
			if ( clientsDirty == true ) {
				notifyRecordListChanged();
				clientsDirty = false;
			}
		}
		
		// Every client is disconnected after the lock is released and before the fields are
		// cleared.
		binder.disconnectAll();
		
		// After disconnectAll every field returns to its default and entries becomes null. Any
		// method that reads entries needs a new onCreate before it can run again.
		cameraSession = null;
		sessionListener = null;
		recordList.clear();
		clientsDirty = false;
		cameraState.reset();
		stateDirty = false;
		entries = null;
		checkStartTime = -1;
		nextCheckTime = -1;
		storagePath = null;
		storageRoot = null;
		recordDir = null;
		locationThread = null;
		holdDeadline = -1;
		
		inForeground = false;
		holdActive = false;
		cacheActive = false;
		previewActive = false;
		recording = false;
		recordError = false;
		continueAfterError = false;
		hasRemoteClient = false;
		hasLocalClient = false;
		wakeLock = null;
		readyNotification = null;
		recordingNotification = null;
		stoppedNotification = null;
		errorNotification = null;
		activityIntent = null;
		activityPendingIntent = null;
		alarmIntent = null;
		alarmPendingIntent = null;
		
		recordProfile = null;
		storageLimitGb = 0;
		clients.clear();
		
		// Paired with the registration in onCreate.
		if ( prefReceiver != null ) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver( prefReceiver );
			prefReceiver = null;
		}
		settings = null;
		app = null;
		store  = null;
	}
	
	@SuppressLint("Wakelock")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent, which Android delivers when START_STICKY recreates the service, gives an
		// empty action. That matches no branch, so the pass only re-derives state.
		String	action = null;
		if ( intent != null ) {
			action = intent.getAction();
		}
		if ( action == null ) {
			action = "";
		}
		
		if ( BaseApplication.debugLogging ) {
			Log.d("Debug", "CameraService.onStartCommand:" + action );
		}
		
		// The whole pass holds the service lock that onDestroy also takes, so their state changes
		// never interleave.
		synchronized (this) {
		
			long systemTime = SystemClock.elapsedRealtime();
			
			android.app.AlarmManager alarmManager = null;
			android.app.NotificationManager notifyManager = null;
			
			// アラームの解除
			if ( ( holdDeadline >= 0 || checkStartTime >= 0 ) ) {
				if ( alarmManager == null ) {
					alarmManager = (android.app.AlarmManager)getSystemService(android.content.Context.ALARM_SERVICE);
				}
				if ( alarmManager != null ) {
					alarmManager.cancel(alarmPendingIntent);
				}
			}
			
			// 変更前の状態を確認
			boolean wasForeground = inForeground;
			boolean wasHoldActive = holdActive;
			boolean wasCacheActive = cacheActive;
			boolean wasPreviewActive = previewActive;
			boolean wasRecording = recording;
			int prevCodec = recordProfile.codec;
			int prevFrameWidth = recordProfile.frameWidth;
			int prevFrameHeight = recordProfile.frameHeight;
			int prevFrameRate = recordProfile.frameRate;
			int prevBitrate = recordProfile.bitrate;
			int prevStorageLimitGb = storageLimitGb;
			
			// The profile and quota are updated in place and reach a running session only in the
			// parameter step near the end. A changed folder reloads the cache at once only when
			// not recording; during a recording, the new folder is picked up when recording stops.
			if ( action.equals(ACTION_SETTING_CHANGE) == true ) {
				store.copyTo(settings);
				recordProfile.codec = settings.codec;
				recordProfile.frameWidth = settings.frameWidth;
				recordProfile.frameHeight = settings.frameHeight;
				recordProfile.frameRate = settings.frameRate;
				recordProfile.bitrate = settings.bitrate;
				storageLimitGb = settings.recordLimit;
				
				if ( cacheActive == true && settings.recordFolder.equals(storagePath) == false ) {
					// 録画中でなければリストキャッシュを再読み込み
					if ( recording == false ) {
						storagePath = settings.recordFolder;
						File[] recordFolder = resolveStorageDirs( storagePath );
						storageRoot = recordFolder[0];
						recordDir = recordFolder[1];
						loadRecordEntries(recordDir);
						checkStartTime = -1;
						nextCheckTime = -1;
						syncRecordList( systemTime );
						clientsDirty = true;
					}
				}
			}else if ( action.equals(ACTION_CLIENT_CHANGE) == true ) {
				// Flags are recomputed from the whole client map. Preview needs a linked flag 1
				// client. hasRemoteClient needs any flag 3 client, linked or not. hasLocalClient
				// needs a linked flag 2 client as well as any flag 1 client.
				boolean wasRemoteClient = hasRemoteClient;
			
				previewActive = false;
				hasRemoteClient = false;
				hasLocalClient = false;
				synchronized ( clients ) {
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient client = (ClientBinderRecipient)clients.valueAt(i);
						if ( client.clientFlags == 1 ) {
							if ( client.linked == true ) {
								previewActive = true;
								break;
							}
						}
					}
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient client = (ClientBinderRecipient)clients.valueAt(i);
						if ( client.clientFlags == 3 ) {
							hasRemoteClient = true;
							break;
						}
					}
					boolean hasCameraClient = false;
					for ( int i = 0; i < clients.size(); i++ ) {
						ClientBinderRecipient client = (ClientBinderRecipient)clients.valueAt(i);
						if ( client.clientFlags == 1 ) {
							hasCameraClient = true;
							break;
						}
					}
					if ( hasCameraClient == true ) {
						for ( int i = 0; i < clients.size(); i++ ) {
							ClientBinderRecipient client = (ClientBinderRecipient)clients.valueAt(i);
							if ( client.clientFlags == 2 ) {
								if ( client.linked == true ) {
									hasLocalClient = true;
									break;
								}
							}
						}
					}
				}
				
				// A newly connected remote client forces a list push, even when the cache was
				// already loaded.
				if ( wasRemoteClient == false && hasRemoteClient == true ) {
					clientsDirty = true;
				}
				
			}else if ( action.equals(ACTION_RECORD_START) == true ) {
				// Start and stop only set the flag and clear the error state, and the steps below
				// act on the change. A second start while already recording therefore does
				// nothing.
				recording = true;
				recordError = false;
				continueAfterError = false;
			}else if ( action.equals(ACTION_RECORD_STOP) == true ) {
				recording = false;
				recordError = false;
				continueAfterError = false;
			}else if ( action.equals(ACTION_RECORD_STARTED) == true ) {
				// The extras default to 0 when absent. The timestamp is applied only while
				// cameraState still shows recording, so a message that arrives after a stop leaves
				// it at 0.
				float azimuth = intent.getFloatExtra("azimuth", 0);
				float rotation = intent.getFloatExtra("rotation", 0);
				float latitude = intent.getFloatExtra("latitude", 0);
				float longitude = intent.getFloatExtra("longitude", 0);
				long startDatetime = intent.getLongExtra("startDatetime", 0);
				long startTick = intent.getLongExtra("startTick", 0);
				if ( cameraState.recording == true ) {
					cameraState.timestamp = startTick;
				}
				cameraState.hasLocation = true;
				cameraState.azimuth = azimuth;
				cameraState.roll = rotation;
				cameraState.latitude = latitude;
				cameraState.longitude = longitude;
				stateDirty = true;
				// The live entry takes the session's wall-clock start and start tick in place of
				// the provisional values. Setting checkStartTime below turns on the periodic
				// storage checks.
				if ( recording == true ) {
					// 録画中の項目に開始時刻を設定
					for ( int i = 0; i < entries.size(); i++ ) {
						RecordInfo recordInfo = (RecordInfo)entries.get(i);
						if ( recordInfo.recording == true ) {
							recordInfo.startTime = startDatetime;
							recordInfo.duration = startTick;
							break;
						}
					}
					// 次の確認を行う
					int recheckInterval = trimStorageAndGetInterval( storageLimitGb, storageRoot, systemTime );
					// A result of 0 (no room) or -1 (nothing recording) becomes 60 s, and the
					// clamps below then tighten it. The limit is 200 ms within the first 5 s or
					// while the start tick is 0, 1 s up to one minute, and 1 s while a remote
					// client is connected. Example: 10000 at 30 s into recording becomes 1000.
					if ( recheckInterval <= 0 ) {
						recheckInterval = 60000;
					}
					if ( startTick > 0 && systemTime - startTick > 5000 ) {		// 録画開始から5秒を超えていれば
						if ( systemTime - startTick <= 60000 ) {				// 録画開始から1分以内ならば
							if ( recheckInterval > 1000 ) {
								recheckInterval = 1000;
							}
						}
					}else if ( recheckInterval > 200 ) {
						recheckInterval = 200;
					}
					if ( hasRemoteClient == true && recheckInterval > 1000 ) {		// リモートクライアント接続中なら更新間隔を最大1秒に設定
						recheckInterval = 1000;
					}
					checkStartTime = systemTime;
					nextCheckTime = checkStartTime + recheckInterval;
					
					syncRecordList( systemTime );
					clientsDirty = true;
				}

			}else if ( action.equals(ACTION_RECORD_ERROR) == true ) {
				// Acts only while recording. It stops recording, and a non-zero errorno marks an
				// error. The stop step then shows the error notification, or, when continueFlg is
				// set, shows the stopped one and posts a new start.
				int errorno = intent.getIntExtra("errorno", 0);
				boolean continueFlg = intent.getBooleanExtra("continueFlg", false);
				if ( recording == true ) {
					recording = false;
					recordError = false;
					continueAfterError = false;
					if ( errorno != 0 ) {
						recordError = true;
						continueAfterError = continueFlg;					
					}
				}
			}else if ( action.equals(ACTION_LOCATION_CHANGE) == true ) {
				// Only cameraState is updated, and clients get the new position through the
				// stateDirty notification at the end of the pass.
				float azimuth = intent.getFloatExtra("azimuth", 0);
				float rotation = intent.getFloatExtra("rotation", 0);
				float latitude = intent.getFloatExtra("latitude", 0);
				float longitude = intent.getFloatExtra("longitude", 0);
				cameraState.hasLocation = true;
				cameraState.azimuth = azimuth;
				cameraState.roll = rotation;
				cameraState.latitude = latitude;
				cameraState.longitude = longitude;
				stateDirty = true;
			}else if ( action.equals(ACTION_DELETE_RECORD_LIST) == true ) {
				// Files are deleted only while the cache is loaded, but the list is resynced and
				// pushed in either case.
				RecordList delList = ((RecordList)intent.getParcelableExtra("recordList"));
				if ( cacheActive == true ) {
					removeDeletedRecords( delList );
				}
				syncRecordList( systemTime );
				clientsDirty = true;
			}
			
			// 状態の切り替え
			if ( previewActive == true || recording == true || hasLocalClient == true ) {
				holdActive = true;
				holdDeadline = -1;
			}else{
				if ( holdActive == true ) {
					if ( holdDeadline < 0 ) {
						holdDeadline = systemTime + HOLD_DELAY;
					}
					if ( systemTime >= holdDeadline ) {
						holdActive = false;
					}
				}
			}
			// Unlike hold, the cache follows recording or a flag 3 client at once, with no delay.
			if ( recording == true || hasRemoteClient == true ) {
				cacheActive = true;
			}else{
				cacheActive = false;
			}
			inForeground = false;															// 一旦フォアグランドを解除
			if ( holdActive == true || previewActive == true || recording == true ) {		// 番兵かプレビューか録画中なら
				inForeground = true;														// フォアグランド実行に入る
			}
			
			// フォアグランドに突入
			if ( inForeground == true && wasForeground == false ) {
				startForeground( 100, recording != true ? readyNotification : recordingNotification );
			}
			
			// 番兵動作の開始
			if ( holdActive == true && wasHoldActive == false ) {
				// The tracker starts with hold, before the session step below, so a session
				// started in the same pass can be handed to it through setListener.
				locationThread = new LocationThread( this, settings.gpsValid, settings.sensorValid );
				holdDeadline = -1;
				locationThread.startTracking();
			}
			
			// リストキャッシュの読み込み
			if ( cacheActive == true && wasCacheActive == false ) {
				// When recording was already on in the previous pass, the folders resolved at
				// recording start are kept instead of resolving the setting again.
				if ( wasRecording == false ) {
					storagePath = settings.recordFolder;
					File[] recordFolder = resolveStorageDirs( storagePath );
					storageRoot = recordFolder[0];
					recordDir = recordFolder[1];
				}
				loadRecordEntries(recordDir);
				checkStartTime = -1;
				nextCheckTime = -1;
				syncRecordList( systemTime );
				clientsDirty = true;
			}
			
			// セッションの開始
			if ( ( previewActive == true || recording == true )	&& wasPreviewActive == false && wasRecording == false ) {
				// Any leftover wake lock is released before a new partial one is taken, so one is
				// held per session. A partial wake lock keeps the CPU running while the screen is
				// off.
				if ( wakeLock != null ) {
					wakeLock.release();
					wakeLock = null;
				}
				if ( wakeLock == null ) {
					PowerManager powerManager = null;
					if ( powerManager == null ) {
						powerManager = (android.os.PowerManager)getSystemService( POWER_SERVICE );
					}
					if ( powerManager != null ) {
						wakeLock = powerManager.newWakeLock( android.os.PowerManager.PARTIAL_WAKE_LOCK, getClass().getName() );
					}
					if ( wakeLock != null ) {
						wakeLock.acquire();
					}
				}
				// The session is configured after start() with the current profile and quota, and
				// is published as app.recorder while it runs.
				cameraSession = new VideoRecorder(app,this);
				sessionListener = new RecorderEventNotifier(this);
				cameraSession.addListener(sessionListener);
				cameraSession.start();
				cameraSession.setProfile(recordProfile);
				cameraSession.setLimit(storageLimitGb);
				app.recorder = cameraSession;												// アプリ側にセッションを公開する
				cameraState.sessionActive = true;
				stateDirty = true;
				if ( locationThread != null ) {
					locationThread.setListener( cameraSession );								// セッションを渡す
				}
			}
			
			// プレビューの開始処理
			if ( previewActive == true && wasPreviewActive == false ) {
				// Preview starts only after the session step, which runs in this same pass when
				// preview is the first activity.
				cameraSession.startPreview();
			}

			// 録画の開始処理
			if ( recording == true && wasRecording == false ) {
				// 通知を録画中に切り替え
				if ( wasForeground == true ) {
					if ( notifyManager == null ) {
						notifyManager = (android.app.NotificationManager)getSystemService( NOTIFICATION_SERVICE );
					}
					if ( notifyManager != null ) {
						notifyManager.notify( 100, recordingNotification );
					}
				}
				// 保管先読み込み
				storagePath = settings.recordFolder;
				File[] recordFolder = resolveStorageDirs( storagePath );
				storageRoot = recordFolder[0];
				recordDir = recordFolder[1];
				if ( recordDir != null ) {
					if ( ( recordDir.exists() == false || recordDir.isDirectory() == false )
							&& new DirectoryCreator(this,storageRoot).ensureDirectory(recordDir) == false ) {
						recordDir = null;
					}
					if ( recordDir != null && ( recordDir.exists() == false || recordDir.isDirectory() == false ) ) {
						recordDir = null;
					}
				}
				loadRecordEntries(recordDir);
				// 空き容量を確保
				checkStartTime = -1;
				nextCheckTime = -1;
				// Space is trimmed before the session starts writing. With no recording entry in
				// the list yet, the reserve is the 1024-byte minimum.
				trimStorageAndGetInterval( storageLimitGb, storageRoot, systemTime );
				cameraState.recording = true;
				cameraState.timestamp = 0;
				stateDirty = true;
				// fileNameStem is read after startRecord and names the new entry. A listed entry
				// with that title is taken out and reused, so the title does not appear twice.
				cameraSession.startRecord( storageRoot, recordDir );
				RecordInfo info = null;
				for ( int i = 0; i < entries.size(); i++ ) {
					RecordInfo info2 = (RecordInfo)entries.get(i);
					if ( info2.title.equals(cameraSession.fileNameStem) == true ) {
						info = info2;
						entries.remove(i);
						break;
					}
				}
				if ( info == null ) {
					info = new RecordInfo(this);
					info.title = new String(cameraSession.fileNameStem);
				}
				info.recording = true;
				info.errorCode = 1;
				info.continued = false;
				info.startTime = TimeStamp.forUtc().toPacked();
				// This start tick is provisional; ACTION_RECORD_STARTED overwrites startTime and
				// duration with the values the session reports.
				info.duration = SystemClock.elapsedRealtime();
				info.controlFile = null;
				if ( recordDir != null ) {
					info.controlFile = new File( recordDir, info.title + ".jwoc" );
				}
				info.controlFileSize = 0;
				info.videoFile = null;
				if ( recordDir != null ) {
					info.videoFile = new File( recordDir, info.title + ".mp4" );
				}
				info.videoFileSize = 0;
				// The live entry is appended, not inserted by time; syncRecordList then places its
				// list item by startTime.
				entries.add(info);
				
				syncRecordList( systemTime );
				clientsDirty = true;
			}

			// 録画の終了処理
			if ( recording == false && wasRecording == true ) {								// 録画停止のとき
				// Reloading the folder re-reads the control and video files the session wrote.
				// This replaces the live entry's start-tick duration with the stored elapsed time
				// and gives final sizes.
				cameraSession.stopRecord();
				cameraState.recording = false;
				cameraState.timestamp = 0;
				stateDirty = true;
				
				// リストキャッシュを再読み込み
				storagePath = settings.recordFolder;
				File[] recordFolder = resolveStorageDirs( storagePath );
				storageRoot = recordFolder[0];
				recordDir = recordFolder[1];
				loadRecordEntries(recordDir);
				checkStartTime = -1;
				nextCheckTime = -1;
				if ( syncRecordList( systemTime ) == true ) {
					clientsDirty = true;
				}
				
				if ( notifyManager == null ) {
					notifyManager = (android.app.NotificationManager)getSystemService( NOTIFICATION_SERVICE );
				}
				if ( notifyManager != null ) {
					// With an error and no continuation the error notification is shown; otherwise
					// the stopped one is shown. A continued error then posts ACTION_RECORD_START,
					// so a following pass begins a new recording.
					notifyManager.notify(
							100,
							( recordError == true && continueAfterError == false ? errorNotification : stoppedNotification )
					);
				}
				
				if ( recordError == true && continueAfterError == true ) {					// エラー状態で続きが有効な場合は続きから
					// サービス動作
					Intent newIntent = new Intent();
					newIntent.setClass( this, getClass() );
					newIntent.setAction(ACTION_RECORD_START);
					try {
						startService(newIntent);
					} catch (SecurityException e) {
					}
				}
			}
			
			// プレビューの終了処理
			if ( previewActive == false && wasPreviewActive == true ) {						// プレビュー停止のとき
				cameraSession.stopPreview();
			}
			
			// セッションの終了
			if ( previewActive == false && recording == false && ( wasPreviewActive == true || wasRecording == true ) ) {
				if ( locationThread != null ) {
					locationThread.setListener(null);												// セッションを外す
				}
				cameraSession.stop();
				cameraSession.removeListener(sessionListener);
				sessionListener = null;
				cameraSession = null;
				app.recorder = null;															// アプリ側のセッション公開を解除する
				cameraState.sessionActive = false;
				stateDirty = true;
				if ( wakeLock != null ) {
					wakeLock.release();
					wakeLock = null;
				}
			}
			
			// リストキャッシュの削除
			if ( cacheActive == false && wasCacheActive == true ) {
				// Clearing the cache also turns off the periodic checks, because checkStartTime
				// goes back to -1.
				entries.clear();
				checkStartTime = -1;
				nextCheckTime = -1;
			}
			
			// 軌跡記録オブジェクトの削除
			if ( holdActive == false && wasHoldActive == true ) {
				if ( locationThread != null ) {
					locationThread.stopTracking();
				}
				locationThread = null;
				holdDeadline = -1;
			}
	
			// フォアグランドから離脱
			if ( inForeground == false && wasForeground == true ) {
				stopForeground(true);
			}
			
			// 汎用パラメータの変更を反映する
			if ( previewActive == true || recording == true ) {
				if ( recordProfile.codec != prevCodec
						|| recordProfile.frameWidth != prevFrameWidth
						|| recordProfile.frameHeight != prevFrameHeight
						|| recordProfile.frameRate != prevFrameRate
						|| recordProfile.bitrate != prevBitrate ) {
					cameraSession.setProfile(recordProfile);
				}
				if ( storageLimitGb != prevStorageLimitGb ) {
					cameraSession.setLimit(storageLimitGb);
				}
			}
			
			// 次の確認時間が来たらストレージの空き容量を確認して必要なら削除を行う
			if ( checkStartTime >= 0 && systemTime >= nextCheckTime ) {
				// 録画開始時刻を取得
				long startTick = 0;
				for ( int i = 0; i < entries.size(); i++ ) {
					RecordInfo recordInfo = (RecordInfo)entries.get(i);
					if ( recordInfo.recording == true ) {
						startTick = recordInfo.duration;
						break;
					}
				}
				// 次の確認を行う
				int recheckInterval = trimStorageAndGetInterval( storageLimitGb, storageRoot, systemTime );
				if ( recheckInterval <= 0 ) {
					recheckInterval = 60000;
				}
				if ( startTick > 0 && systemTime - startTick > 5000 ) {		// 録画開始から5秒を超えていれば
					if ( systemTime - startTick <= 60000 ) {				// 録画開始から1分以内ならば
						if ( recheckInterval > 1000 ) {
							recheckInterval = 1000;
						}
					}
				}else if ( recheckInterval > 200 ) {
					recheckInterval = 200;
				}
				if ( hasRemoteClient == true && recheckInterval > 1000 ) {		// リモートクライアント接続中なら更新間隔を最大1秒に設定
					recheckInterval = 1000;
				}
				checkStartTime = systemTime;
				nextCheckTime = checkStartTime + recheckInterval;
				// リストキャッシュを再同期
				if ( syncRecordList( systemTime ) ) {
					clientsDirty = true;
				}
			}
			
			// State and list notifications go out once per pass, after all steps, so clients see
			// the final result of the action.
			if ( stateDirty == true ) {
				notifyStateChanged();
				stateDirty = false;
			}
			
			if ( clientsDirty == true ) {
				notifyRecordListChanged();
				clientsDirty = false;
			}

			// アラームの再設定
			if ( ( holdDeadline >= 0 || checkStartTime >= 0 ) ) {
				// 次の動作に必要な時間を算出
				long nextTime = 0;
				if ( holdDeadline >= 0 ) {
					if ( nextTime == 0 || nextTime > holdDeadline ) {
						nextTime = holdDeadline;
					}
				}
				if ( checkStartTime >= 0 ) {
					if ( nextTime == 0 || nextTime > nextCheckTime ) {
						nextTime = nextCheckTime;
					}
				}
				// アラームの予約
				if ( alarmManager == null ) {
					alarmManager = (android.app.AlarmManager)getSystemService(android.content.Context.ALARM_SERVICE);
				}
				if ( alarmManager != null ) {
					alarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, alarmPendingIntent);
				}
			}
			
			// Outside the foreground the service asks to stop. Android ignores stopSelf(startId)
			// if a newer start request has arrived, so a posted intent still gets its pass, and
			// bound clients keep the service alive anyway.
			if ( inForeground == false ) {
				stopSelf(startId);
			}
		
		}
		
		// START_STICKY asks Android to recreate the service after the process is killed, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}
	

}
