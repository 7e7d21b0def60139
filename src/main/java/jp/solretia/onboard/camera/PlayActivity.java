/*
 * Plays a recorded video beside a map and keeps the map location, heading and preview rotation in
 * step with the playback time, which it reads from a record file. The time is a clock estimate:
 * positionMs plus the time since positionTimestamp, and the player's own position only ever pushes
 * it forward. Seeks are queued in pendingSeek, issued one at a time as seekTarget by updateUi and
 * committed by onSeekComplete, with -1 meaning none. onResume opens the record and prepares a
 * player, onPrepared queues the first seek, and onPause releases both. While playing, updateUi
 * reschedules itself as message 4.
 */
package jp.solretia.onboard.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import jp.solretia.common.ControllerCallback;

/**
 * 動画再生画面.
 */
@SuppressWarnings("deprecation")
public abstract class PlayActivity extends Activity
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, ControllerCallback {
	// アプリ本体
	protected BaseApplication app = null;

	// 設定ストレージ管理
	protected PreferenceStore settingsManager = null;

	// 設定
	protected CameraSettings preferences = null;

	// 設定の更新を監視するレシーバー
	protected BroadcastReceiver preferenceReceiver = null;

	// 画面状態
	protected MapSettings playState = null;

	// 作成済みか.
	// (onCreateの最後からonDestroyまでの間、true.)
	protected boolean ready = false;

	// フォアグラウンドか.
	// (onResumeからonPauseまでの間、true.)
	protected boolean foreground = false;

	// サービスとの接続
	protected PlayActivityController playerController = null;
	// 接続中か (接続から切断までの間、true.)
	protected boolean connectionActive = false;

	// フレーム
	protected ViewGroup rootFrame = null;

	// 分割レイアウト1
	protected ViewGroup rectContainer1 = null;
	/**
	 * An empty placeholder that fills area 1. Its offset inside rootFrame and its size decide
	 * where layoutPreview puts one of the two floating views.
	 */
	protected SizeNotifyView rectView1 = null;

	// 分割レイアウト2
	protected ViewGroup rectContainer2 = null;
	protected SizeNotifyView rectView2 = null;

	// 再生ボタン
	protected ViewGroup playButtonView = null;

	// 再生/一時停止ボタン
	protected ViewGroup framePlay = null;
	/**
	 * One of framePlay and framePause is shown at a time: framePlay while playing, framePause
	 * while paused or finished.
	 */
	protected ViewGroup framePause = null;

	// 時間情報
	protected TextView playInfoText = null;

	// ビューモード設定ボタン
	protected ImageButton viewModeButton = null;

	// マップ表示ボタン
	protected ImageButton mapButton = null;

	// プレビュー兼プレイヤー
	protected CameraPreviewLayout previewSurface = null;
	// コントローラ類
	protected ViewGroup previewParts = null;
	// エラー表示
	protected TextView previewErrorText = null;
	// シークバー
	protected SeekBar seekBar = null;

	// マップ
	protected OnboardMapFrame mapView = null;

	// 動画管理のキー
	protected String playKey = null;
	// 属性ファイルのパス
	protected String controlFilePath = null;
	// 属性ファイル
	protected File controlFile = null;
	// メディアファイルのパス
	protected String videoFilePath = null;
	// メディアファイル
	protected File videoFile = null;

	// 表示モード(1:プレビューが領域1、他:プレビューが領域2)
	protected int viewMode = 0;

	// 属性情報
	protected RecordFile controlData = null;

	// メディアプレイヤー
	protected MediaPlayer mediaPlayer = null;

	// 動画全体時間(ミリ秒、正確)
	protected long durationMs = 0;
	// プレイヤーのシーク範囲(秒、切り上げ)
	protected int durationSec = 0;
	// 完了した
	protected boolean completed = false;
	// 現在の再生位置(ミリ秒、正確)
	protected long positionMs = 0;
	// 再生位置を計測した時刻
	protected long positionTimestamp = 0;
	// 一時停止した
	protected boolean paused = false;
	// シークバーをドラッグ中か
	protected boolean seekDragging = false;
	// 目標のシーク位置(ミリ秒、不要ならば負値)
	protected long seekTarget = 0;
	// 実行待ちのシーク位置(ミリ秒、不要ならば負値)
	protected long pendingSeek = 0;
	// プレイヤーのエラーが発生したか
	protected boolean playError = false;
	// メディアプレイヤーのprepareが終わっている
	// (少なくともstartを試行可能)
	protected boolean prepared = false;
	// seekTo後、再生ができる状態になった
	// (少なくともseekBarの表示とseekTo結果の反映が可能)
	protected boolean videoReady = false;
	// メディアの長さ
	protected int mediaDuration = 0;
	// 再生が終わっている
	protected boolean playbackEnded = false;

	/**
	 * 画面のリサイズに伴うレイアウトの調整を行う.
	 */
	protected void layoutPreview() {
		// Each rectangle is built in rootFrame coordinates by adding up getLeft/getTop from the
		// placeholder up to rootFrame, leaving rootFrame's own offset out. The walk also stops at
		// a parent that is not a View. Example: a placeholder at (0,10) in a container at (0,300)
		// gives top 310.
		Rect rectPreview = new Rect(0, 0, 0, 0);
		{
			// プレビュー領域の計算
			View view = rectView1;
			while (view != null) {
				rectPreview.left += view.getLeft();
				rectPreview.top += view.getTop();

				ViewParent parent = view.getParent();
				if (parent == null || !(parent instanceof View)) {
					view = null;
				}
				else {
					view = (View)parent;
					if (view == rootFrame) {
						view = null;
					}
				}
			}
			rectPreview.right = rectPreview.left + rectView1.getWidth();
			rectPreview.bottom = rectPreview.top + rectView1.getHeight();
		}

		Rect rectMap = new Rect(0, 0, 0, 0);
		{
			// 地図領域の計算
			View view = rectView2;
			while (view != null) {
				rectMap.left += view.getLeft();
				rectMap.top += view.getTop();

				ViewParent parent = view.getParent();
				if (parent == null || !(parent instanceof View)) {
					view = null;
				}
				else {
					view = (View)parent;
					if (view == rootFrame) {
						view = null;
					}
				}
			}
			rectMap.right = rectMap.left + rectView2.getWidth();
			rectMap.bottom = rectMap.top + rectView2.getHeight();
		}

		// 寸法が不足している場合なにもしない
		if (rectPreview.right - rectPreview.left > 0
			&& rectPreview.bottom - rectPreview.top > 0
			&& rectMap.right - rectMap.left > 0
			&& rectMap.bottom - rectMap.top > 0) {

			// ビューモードで優先位置を選択
			{
				// viewMode 1 keeps the preview in area 1. Any other value, including the default 0
				// and the 2 set by toggleViewMode, swaps the rectangles so the preview takes area
				// 2 and the map takes area 1.
				Rect temp = rectPreview;

				if (viewMode != 1) {
					rectPreview = rectMap;
					rectMap = temp;
				}
			}

			// プレビュー位置のレイアウト調整
			{
				FrameLayout.LayoutParams previewLayout
					= (FrameLayout.LayoutParams)previewSurface.getLayoutParams();
				// Layout params are written only when a value differs, so repeated size callbacks
				// don't request a new layout each time. The margins act as absolute offsets
				// because onCreate gave these views TOP|LEFT gravity inside rootFrame.
				if (previewLayout.leftMargin != rectPreview.left
					|| previewLayout.topMargin != rectPreview.top
					|| previewLayout.width != rectPreview.right - rectPreview.left
					|| previewLayout.height != rectPreview.bottom - rectPreview.top) {
					previewLayout.leftMargin = rectPreview.left;
					previewLayout.topMargin = rectPreview.top;
					previewLayout.width = rectPreview.right - rectPreview.left;
					previewLayout.height = rectPreview.bottom - rectPreview.top;
					previewSurface.setLayoutParams(previewLayout);
				}
			}

			// 地図位置のレイアウト調整
			{
				FrameLayout.LayoutParams mapViewLayout
					= (FrameLayout.LayoutParams)mapView.getLayoutParams();
				if (mapViewLayout.leftMargin != rectMap.left
					|| mapViewLayout.topMargin != rectMap.top
					|| mapViewLayout.width != rectMap.right - rectMap.left
					|| mapViewLayout.height != rectMap.bottom - rectMap.top) {
					mapViewLayout.leftMargin = rectMap.left;
					mapViewLayout.topMargin = rectMap.top;
					mapViewLayout.width = rectMap.right - rectMap.left;
					mapViewLayout.height = rectMap.bottom - rectMap.top;
					mapView.setLayoutParams(mapViewLayout);
				}
			}

			// 動画の表示領域を設定
			previewSurface.setVideoRect(
				rectPreview.left, rectPreview.top,
				rectPreview.right - rectPreview.left,
				rectPreview.bottom - rectPreview.top);
		}
	}

	/**
	 * 設定をリロードする.
	 */
	protected void refreshSettings() {
		// Copies the stored settings over the existing preferences object, then reapplies the map
		// button side, the one setting this screen reacts to at once.
		settingsManager.copyTo(preferences);

		// マップボタンの再配置
		mapView.setButtonSide(preferences.mapButtonPosition);
	}

	/**
	 * シークバーの位置が変わった.
	 * @param progress      新しい再生位置(秒)
	 * @param fromInterface ユーザー操作による変更か
	 */
	protected void onSeekProgress(int progress, boolean fromInterface) {
		// メインスレッドから
		if (!videoReady
			|| fromInterface == false) {

			// なにもしない

		}
		else {

			// Seek bar units are whole seconds, and the last step means the exact end. Example:
			// with durationMs 61500, durationSec is 62, so progress 61 seeks to 61000 ms and 62
			// seeks to 61500 ms. Changes made by code, and any change before the first seek
			// completes, are ignored.
			if (progress < durationSec) {
				pendingSeek = progress * 1000L;
			}
			else {
				pendingSeek = durationMs;
			}

			// updateUi issues the seek now if none is in flight. Otherwise the value waits, and a
			// newer one replaces it, so scrubbing never has more than one seekTo outstanding.
			updateUi();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes: 1 settings changed (sent via PlayerPreferenceReceiver), 2 connected, 3
		// disconnected, 4 screen refresh scheduled by updateUi.
		switch (msg.what) {
		case 1:
			// 設定変更
			refreshSettings();
			break;

		case 2:
			// 接続
			resumeConnection();
			break;

		case 3:
			// 切断
			pauseConnection();
			break;

		case 4:
			// 画面更新
			updateUi();
			break;

		default:
			break;
		}
	}

	/**
	 * カメラ状態の変化を通知する.
	 * @param state カメラ状態
	 */
	protected void onCameraStateChanged(CameraState state) {
	}

	/**
	 * 記録の変化を通知する.
	 * @param list 記録リスト
	 */
	protected void onRecordListChanged(RecordList list) {
	}

	/**
	 * サービスに接続したら、フォアグラウンドならクライアントを有効にする.
	 */
	protected void resumeConnection() {
		// The request is only recorded while a controller exists. Before onCreate finishes
		// (ready false) it is just remembered, and onResume resumes it later.
		if (playerController != null) {
			connectionActive = true;
		}

		if (playerController != null
			&& connectionActive
			&& ready) {

			// フォアグラウンドかどうかに応じて有効/無効にする
			if (foreground) {
				// The controller is resumed only while this screen is in the foreground and is
				// otherwise paused, matching what onResume and onPause do.
				playerController.resume();
			}
			else {
				playerController.pause();
			}
		}
	}

	/**
	 * サービスから切断した.
	 */
	protected void pauseConnection() {
		// Only the flag is cleared and the controller is not told; a later connect message goes
		// through resumeConnection again.
		if (playerController != null) {
			connectionActive = false;
		}
	}

	/**
	 * ポーズを切り替える.
	 */
	protected void togglePause() {
		// Pausing freezes the clock estimate into positionMs. Resuming does not call start
		// directly; it seeks to that position, and onSeekComplete restarts the player. Like a
		// drag, a tap does nothing until the first seek has completed.
		if (!videoReady) {
			return;
		}
		if (paused == false) {
			// 一時停止する

			long ticks = SystemClock.elapsedRealtime();

			// 再生位置補正
			if (!paused
				&& !seekDragging) {

				// 現在の再生位置を特定する
				positionMs
					= ticks - positionTimestamp + positionMs;
				// Clamped so a tap after the end never puts the estimate past durationMs. Example:
				// positionMs 5000, anchored 1200 ms ago, becomes 6200. The timestamp is cleared
				// while the estimate is frozen.
				if (positionMs >= durationMs) {
					positionMs = durationMs;
				}
				positionTimestamp = 0L;
			}

			// The player is paused only when no seek is queued or in flight. Otherwise
			// onSeekComplete sees paused and leaves the player stopped.
			if (!playError
				&& !paused
				&& !seekDragging
				&& seekTarget < 0L
				&& pendingSeek < 0L) {

				try {
					mediaPlayer.pause();
				}
				catch (Exception ex) {
				}
			}

			paused = true;

			// ボタン表示切替
			framePlay.setVisibility(View.GONE);
			framePause.setVisibility(View.VISIBLE);
		}
		else {
			// 再生する

			paused = false;
			if (seekTarget < 0L
				&& pendingSeek < 0L) {

				// Resuming at or past the end restarts from 0, and onSeekComplete then clears
				// completed.
				pendingSeek = (positionMs < durationMs) ? positionMs : 0L;
			}

			// ボタン表示切替
			framePlay.setVisibility(View.VISIBLE);
			framePause.setVisibility(View.GONE);
		}

		updateUi();
	}

	/**
	 * シークバーのドラッグを始めた.
	 */
	protected void beginSeekDrag() {
		// メインスレッドから

		if (!videoReady
			|| seekDragging) {

			// なにもしない

		}
		else {

			// ドラッグしやすいようにシークバーの移動を一旦やめる
			long ticks = SystemClock.elapsedRealtime();

			// 再生位置補正
			if (!paused
				&& !seekDragging) {

				// 現在の再生位置を特定する
				positionMs
					= ticks - positionTimestamp + positionMs;
				if (positionMs >= durationMs) {
					positionMs = durationMs;
				}
				positionTimestamp = 0L;
			}

			if (!playError
				&& !paused
				&& !seekDragging
				&& seekTarget < 0L
				&& pendingSeek < 0L) {

				try {
					mediaPlayer.pause();
				}
				catch (Exception ex) {
				}
			}

			// While seekDragging is set, updateUi neither moves the bar nor reschedules, and
			// onSeekComplete does not start the player. Seeks made during the drag therefore only
			// move the map and the time text.
			seekDragging = true;

			updateUi();
		}
	}

	/**
	 * シークバーのドラッグを終了した.
	 */
	protected void endSeekDrag() {
		// メインスレッドから

		if (!videoReady
			|| !seekDragging) {

			// なにもしない

		}
		else {

			// 表示だけ移動しているシークバーを本来の位置に移動する
			seekDragging = false;
			if (seekTarget < 0L
				&& pendingSeek < 0L) {

				// Queues a final seek to the last committed position when nothing is pending, so
				// its completion restarts playback unless paused. If a seek is already queued or
				// in flight, that one does the job instead.
				pendingSeek = (positionMs < durationMs) ? positionMs : 0L;
			}

			updateUi();
		}
	}

	/**
	 * 画面表示を更新する.
	 */
	protected void updateUi() {
		// メインスレッドから
		long ticks = SystemClock.elapsedRealtime();

		// Three states, checked in order: a seek in flight (wait, because its completion calls
		// back here), a queued seek (issue it), or a normal refresh from the clock estimate. No
		// refresh is rescheduled in the first two states.
		if (seekTarget >= 0L) {

			// シークの途中
			// (完了コールバックが残っている限りシークの途中である)

		}
		else if (pendingSeek >= 0L) {

			// シーク開始
			// (ドラッグ中の移動など)

			seekTarget = pendingSeek;
			pendingSeek = -1L;

			// With a failed player, seeks complete at once, so the clock, the map and the seek bar
			// keep working without video.
			if (playError) {
				// シークコールバックが呼ばれないのでエミュレート
				onSeekComplete(mediaPlayer);
			}
			else {
				// シーク再生
				long seekMillis = seekTarget;
				// seekTo takes an int of milliseconds, so the target is capped at
				// Integer.MAX_VALUE instead of wrapping when cast.
				if (seekMillis > Integer.MAX_VALUE) {
					seekMillis = Integer.MAX_VALUE;
				}
				mediaPlayer.seekTo((int)seekMillis);
			}
		}
		else {
			if (!playError
				&& !paused
				&& !seekDragging
				&& !playbackEnded) {

				// メディアプレイヤーの再生位置を取得してみる
				int playerPosition = mediaPlayer.getCurrentPosition();
				// The player's position can only move the estimate forward and re-anchor the
				// clock; a lagging player never pulls the display back. Polling stops once
				// onCompletion sets playbackEnded.
				if (playerPosition > positionMs) {
					positionMs = playerPosition;
					positionTimestamp = ticks;
				}
			}

			long actualPositionMs = positionMs;

			if (!paused
				&& !seekDragging) {

				// 経過時間を加える
				actualPositionMs += (ticks - positionTimestamp);
			}

			// completed pins the displayed time at the end, even while paused.
			if (completed) {
				actualPositionMs = durationMs;
			}

			// The end is durationMs from the record, not the media length. If the video ends
			// first, the clock keeps the map moving until the record's end.
			if (!paused
				&& !seekDragging
				&& actualPositionMs >= durationMs) {

				completed = true;
				positionMs = durationMs;
				positionTimestamp = 0L;
				paused = true;

				// 再生が完了したプレイヤーはpauseで確実に止めておく
				if (!playError) {
					try {
						mediaPlayer.pause();
					}
					catch (Exception ex) {
					}
				}

				// ボタン表示切替
				framePlay.setVisibility(View.GONE);
				framePause.setVisibility(View.VISIBLE);

				// 表示時間を終端にする
				actualPositionMs = positionMs;
			}

			// The bar reaches durationSec only at the very end; before that it shows whole seconds
			// rounded down. Example: 61400 of 61500 ms shows step 61 of 62.
			if (!seekDragging) {
				// シークバー位置の更新
				int nextProgress
					= (actualPositionMs < durationMs)
						? (int)(actualPositionMs / 1000L) : durationSec;
				seekBar.setProgress(nextProgress);
			}

			{
				// 時間情報の更新
				long viewMs = (actualPositionMs < durationMs)
					? actualPositionMs : durationMs;
				// Splits whole seconds into hours, minutes and seconds, e.g. 3725 s gives 1, 2, 5.
				// The total is rounded down here, unlike durationSec. The format takes the
				// position's three values, then the total's three.
				int viewSec = (int)(viewMs / 1000L);

				// 時間表示
				final int viewHour = viewSec / 3600;
				final int viewMin = (viewSec - viewHour * 3600) / 60;
				final int viewS = viewSec - viewHour * 3600 - viewMin * 60;

				int endSec = (int)(durationMs / 1000L);

				final int endHour = endSec / 3600;
				final int endMin = (endSec - endHour * 3600) / 60;
				final int endS = endSec - endHour * 3600 - endMin * 60;

				// 時間情報表示
				Resources resources = getResources();
				String infoFormat
					= resources.getString(R.string.button_playactivity_playinfo);
				String infoText = String.format(infoFormat,
					viewHour, viewMin, viewS, endHour, endMin, endS);
				playInfoText.setText(infoText);
			}

			// 属性情報に沿ってマップとプレビューを移動
			controlData.seekTo(actualPositionMs);

			// 方向指示の更新
			mapView.setLocation(controlData.latitude, controlData.longitude, controlData.azimuth);

			// プレイヤーの方向
			if (!playError) {
				// Roll is divided by 90 and truncated toward zero, so 185 gives 2 and -100 gives
				// -1.
				int previewDegree = (int)(controlData.roll / 90F);
				previewSurface.setRotation(previewDegree);
			}

			if (!paused
				&& !seekDragging) {

				// 次回の更新をスケジュールする
				int updateTime = 200;
				// Wakes at the next 200 ms boundary of playback time, which keeps the seconds
				// display on time. Example: at 1234 ms, nextTime is 1400 and the delay is 166 ms.
				// Removing first keeps a single message 4 queued.
				long nextTime = (actualPositionMs / updateTime)
					* updateTime + updateTime;

				app.getDispatcher().removeMessages(this, 4);
				app.getDispatcher().sendEmptyMessageDelayed(this, 4,
					nextTime - actualPositionMs);
			}
		}
	}

	/**
	 * 画面を閉じる.
	 */
	protected void closeActivity() {
		finish();
	}

	/**
	 * 画面表示切替ボタンの動作.
	 */
	protected void toggleViewMode() {
		// Alternates between 1 and 2, and any stored value other than 1 becomes 1. The layout is
		// reapplied at once without waiting for a size change.
		if (viewMode != 1) {
			viewMode = 1;
		}
		else {
			viewMode = 2;
		}

		// 状態に保存して次回もそうする
		playState.viewMode = viewMode;

		layoutPreview();
	}

	/**
	 * 地図表示ボタンの動作.
	 */
	protected void openMap() {
		// SINGLE_TOP reuses the map screen only when it is already on top. The map camera state
		// and location travel as extras.
		Intent intent = new Intent(this, app.getMapClass());

		// 最前面にあれば既存のアクティビティを再利用する
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// ミニプレイヤーにならないことを指定する
		intent.putExtra("preview", false);

		// 地図表示ステートを転送
		intent.putExtra("zoom", mapView.cameraZoom);
		intent.putExtra("bearing", mapView.cameraBearing);
		intent.putExtra("tilt", mapView.cameraTilt);
		intent.putExtra("mapmode", mapView.mapMode);
		intent.putExtra("latitude", mapView.latitude);
		intent.putExtra("longitude", mapView.longitude);
		intent.putExtra("azimuth", mapView.locationBearing);

		startActivity(intent);
	}

	@Override
	public void finish() {
		// 設定変更レシーバーの停止
		if (preferenceReceiver != null) {
			// Unregistering and nulling the field here stops settings messages once closing
			// begins, and keeps onDestroy from unregistering a second time.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(preferenceReceiver);
			preferenceReceiver = null;
		}

		super.finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Callbacks from a released or replaced player, or after an error, are ignored.
		if (controlData == null
			|| mediaPlayer != mp
			|| playError) {

			// 要求に合わない

		}
		else {
			// 再生完了

			try {
				mediaPlayer.pause();
			}
			catch (Exception ex) {
			}

			// playbackEnded stops position polling in updateUi and blocks restarts in
			// onSeekComplete. The clock estimate still runs up to durationMs.
			playbackEnded = true;
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "PlayActivity.onCreate");
		}

		// Intent
		Intent intent = getIntent();

		// アプリ本体を取得
		app = (BaseApplication)getApplication();

		// ストレージ取得
		settingsManager = app.getStorageManager();
		settingsManager.init();

		// 設定
		preferences = new CameraSettings();
		// preferences is a snapshot; refreshSettings copies it again when message 1 arrives.
		settingsManager.copyTo(preferences);

		super.onCreate(savedInstanceState);

		// スクリーンオフ禁止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 設定変更レシーバーの待機開始
		preferenceReceiver = new PlayerPreferenceReceiver(this);
		IntentFilter preferenceIntentFilter = new IntentFilter();
		preferenceIntentFilter.addAction("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE");
		// Change broadcasts reach PlayerPreferenceReceiver and come back here as message 1.
		LocalBroadcastManager.getInstance(this).registerReceiver(preferenceReceiver,
			preferenceIntentFilter);

		// 画面状態
		playState = new MapSettings("playactivity_state");
		playState.load(this);

		// 状態
		ready = false;
		foreground = false;

		// 再生コントローラの作成
		playerController = new PlayActivityController(this, 4, this);
		// connectionActive is cleared before connect(), so only a later connect notice (message 2)
		// sets it.
		connectionActive = false;
		playerController.connect();

		// レイアウト選択
		switch (getResources().getConfiguration().orientation) {
		// Any orientation other than landscape uses the portrait layout.
		case Configuration.ORIENTATION_PORTRAIT:
			setContentView(R.layout.playactivity_portrait);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setContentView(R.layout.playactivity_landscape);
			break;
		default:
			setContentView(R.layout.playactivity_portrait);
			break;
		}

		LayoutInflater inflater = LayoutInflater.from(this);

		// ルートフレーム
		rootFrame = (ViewGroup)findViewById(R.id.framePlayActivity);

		// 領域1全画面グループ
		rectContainer1 = (ViewGroup)rootFrame.findViewById(R.id.containerRect1);

		// 領域1全画面
		rectView1 = new SizeNotifyView(this);
		// Both placeholders fill their containers. Their size listeners, attached near the end of
		// onCreate, drive layoutPreview.
		rectContainer1.addView(rectView1);
		{
			ViewGroup.LayoutParams layout = rectView1.getLayoutParams();
			layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
			rectView1.setLayoutParams(layout);
		}

		// 領域2全画面グループ
		rectContainer2 = (ViewGroup)rootFrame.findViewById(R.id.containerRect2);

		// 領域2全画面
		rectView2 = new SizeNotifyView(this);
		rectContainer2.addView(rectView2);
		{
			ViewGroup.LayoutParams layout = rectView2.getLayoutParams();
			layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
			rectView2.setLayoutParams(layout);
		}

		// 再生ボタン
		playButtonView = (ViewGroup)rootFrame.findViewById(R.id.buttonPlay);

		// 再生/ポーズ
		framePlay = (ViewGroup)rootFrame.findViewById(R.id.framePlay);
		framePause = (ViewGroup)rootFrame.findViewById(R.id.framePause);

		// 時間情報
		playInfoText = (TextView)rootFrame.findViewById(R.id.textPlayInfo);

		// ビューモード設定ボタン
		viewModeButton = (ImageButton)rootFrame.findViewById(R.id.buttonViewMode);

		// マップ表示ボタン
		mapButton = (ImageButton)rootFrame.findViewById(R.id.buttonMapShow);

		// プレビュー
		{
			previewSurface = new CameraPreviewLayout(this, true);
			// The preview and the map sit directly in rootFrame, so their params must be
			// FrameLayout ones. Both start at zero size at the origin until layoutPreview places
			// them.
			rootFrame.addView(previewSurface);

			// 位置を原点に合わせる
			{
				FrameLayout.LayoutParams layout
					= (FrameLayout.LayoutParams)previewSurface.getLayoutParams();
				layout.leftMargin = 0;
				layout.topMargin = 0;
				layout.width = 0;
				layout.height = 0;
				layout.gravity = Gravity.NO_GRAVITY | Gravity.TOP | Gravity.LEFT;
				previewSurface.setLayoutParams(layout);
			}
			// プレビューパーツ
			previewParts = (ViewGroup)inflater.inflate(
				R.layout.playactivity_previewparts, previewSurface, false);
			previewSurface.addView(previewParts);
			{
				// 親に合わせる
				ViewGroup.LayoutParams previewPartsLayout = previewParts.getLayoutParams();
				previewPartsLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
				previewPartsLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
				previewParts.setLayoutParams(previewPartsLayout);
			}
		}

		// エラーメッセージ
		previewErrorText = (TextView)rootFrame.findViewById(R.id.textPreviewError);

		// シークバー
		seekBar = (SeekBar)rootFrame.findViewById(R.id.seekPreview);

		// マップ
		mapView = new OnboardMapFrame(this, playState);
		rootFrame.addView(mapView);
		// 位置を原点に合わせる
		{
			FrameLayout.LayoutParams layout
				= (FrameLayout.LayoutParams)mapView.getLayoutParams();
			layout.leftMargin = 0;
			layout.topMargin = 0;
			layout.width = 0;
			layout.height = 0;
			layout.gravity = Gravity.NO_GRAVITY | Gravity.TOP | Gravity.LEFT;
			mapView.setLayoutParams(layout);
		}

		// 入力パラメーター
		playKey = null;
		controlFilePath = null;
		videoFilePath = null;
		controlFile = null;
		videoFile = null;

		// 表示モード
		viewMode = playState.viewMode;

		// 情報ファイル
		controlData = null;

		// 動画
		mediaPlayer = null;

		// 状態
		completed = false;
		durationMs = 0;
		durationSec = 0;
		completed = false;
		positionMs = 0;
		positionTimestamp = 0;
		paused = false;
		seekDragging = false;
		// -1 means no seek is queued or in flight.
		seekTarget = -1;
		pendingSeek = -1;
		playError = false;
		prepared = false;
		videoReady = false;
		mediaDuration = 0;
		playbackEnded = false;

		/**
		 * 入力パラメーターをチェック
		 */
		if (intent != null) {

			playKey = intent.getStringExtra("key");

			controlFilePath = intent.getStringExtra("control_filepath");

			videoFilePath = intent.getStringExtra("video_filepath");

			// All three extras must be non-empty. If any one is missing, all are cleared and no
			// files are set up.
			if (playKey == null || playKey.equals("")
				|| controlFilePath == null || controlFilePath.equals("")
				|| videoFilePath == null || videoFilePath.equals("")) {

				playKey = null;
				controlFilePath = null;
				videoFilePath = null;
			}
		}

		/**
		 * 設定済み状態の復帰
		 */
		if (savedInstanceState != null) {
			// 状態を復帰させる
			onRestoreInstanceState(savedInstanceState);
		}

		rectView1.setOnSizeChangeListener(new FirstSizeChangeListener(this));
		rectView2.setOnSizeChangeListener(new SecondSizeChangeListener(this));

		// 各種ボタンの動作を設定
		{
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

			playButtonView.setOnClickListener(new PlayClickListener(this));
			viewModeButton.setOnClickListener(new ViewModeClickListener(this));
			mapButton.setOnClickListener(new MapClickListener(this));
		}

		// Files are created only from valid extras; otherwise controlFile stays null when onResume
		// runs.
		if (playKey != null) {

			controlFile = new File(controlFilePath);

			videoFile = new File(videoFilePath);
		}

		// マップビューの動作準備
		mapView.onCreate(savedInstanceState);

		// 通知受信登録
		app.addListener(this);

		// 有効状態にする
		ready = true;

		// ボタン位置を合わせる
		mapView.setButtonSide(preferences.mapButtonPosition);
	}

	@Override
	protected void onDestroy() {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "PlayActivity.onDestroy");
		}

		// 利用不可能な状態にする
		ready = false;

		// 通知受信解除
		app.removeListener(this);

		// マップビューの破棄
		mapView.onDestroy();

		// 使用済みの状態を戻す
		{
			// 状態
			durationMs = 0;
			durationSec = 0;
			completed = false;
			positionMs = 0;
			positionTimestamp = 0;
			paused = false;
			seekDragging = false;
			seekTarget = 0;
			pendingSeek = 0;
			playError = false;
			prepared = false;
			videoReady = false;
			mediaDuration = 0;
			playbackEnded = false;

			// 情報ファイル
			controlData = null;

			// 動画
			mediaPlayer = null;

			// 表示モード
			viewMode = 0;

			// 入力パラメーター
			playKey = null;
			controlFile = null;
			videoFile = null;
		}

		// コントローラの停止
		if (playerController != null) {
			playerController.disconnect();
			playerController = null;
			connectionActive = false;
		}

		// 状態
		ready = false;
		foreground = false;

		// ステート保存
		playState.save(this);
		// The viewMode just saved comes from playState, which toggleViewMode and
		// onRestoreInstanceState keep current, not from the field cleared above.
		playState = null;

		// 設定変更レシーバーの停止
		if (preferenceReceiver != null) {
			// Skipped when finish has already unregistered and cleared the receiver.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(preferenceReceiver);
			preferenceReceiver = null;
		}

		// スクリーンオフ解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 親を呼ぶ
		super.onDestroy();

		// 設定
		preferences = null;

		// app is cleared last because the steps above still use it.
		settingsManager = null;
		app = null;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what,
			int extra) {

		if (controlData == null
			|| mediaPlayer != mp
			|| playError) {

			// なにもしない
			// -> 要求に合わない／通知済み

		}
		else {
			// pause is only valid on a prepared MediaPlayer, so before onPrepared the player is
			// left as it is.
			if (prepared) {
				try {
					mediaPlayer.pause();
				}
				catch (Exception ex) {
				}
			}

			// playError is set first so later callbacks from this player are ignored. Returning
			// true below marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			playError = true;
			previewErrorText.setVisibility(View.VISIBLE);

			// If the first seek never completed, one is queued at the saved position, so the
			// emulated path still sets videoReady and shows the bar.
			pendingSeek
				= (!videoReady) ? positionMs : pendingSeek;
			// A seek in flight gets no completion after the error, so it is emulated here.
			onSeekComplete(mediaPlayer);
			updateUi();
		}

		// 対応済
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		mapView.onLowMemory();
	}

	@Override
	protected void onPause() {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "PlayActivity.onPause");
		}

		// 利用不可能状態にする
		if (controlData != null) {

			// Teardown runs only if onResume opened the record, which is when a player exists. The
			// refresh timer is stopped, and any drag or seek is dropped because it belongs to the
			// player about to be released.
			app.getDispatcher().removeMessages(this, 4);

			// ドラッグ喪失
			seekDragging = false;
			seekTarget = -1;
			pendingSeek = -1;

			// シークバーを隠す
			if (videoReady) {
				seekBar.setVisibility(View.INVISIBLE);
			}

			// プレイヤーを停止
			previewSurface.setMediaPlayer(null);
			// The preview lets go of the player before release. Listeners are cleared afterwards,
			// and callbacks are also filtered by the mediaPlayer identity check.
			mediaPlayer.release();

			// 状態
			playError = false;
			prepared = false;
			videoReady = false;
			mediaDuration = 0;
			playbackEnded = false;

			// 解放
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnVideoSizeChangedListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnSeekCompleteListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer = null;

			controlData.close();
			controlData = null;
		}

		// マップビューの動作停止
		mapView.onPause();

		// プレビューの停止
		previewSurface.stop();

		foreground = false;
		// Mirrors onResume: the controller is paused only while connected.
		if (playerController != null
			&& connectionActive) {

			// コントローラを一時停止する
			playerController.pause();
		}

		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (controlData == null
			|| mediaPlayer != mp
			|| playError) {

			// なにもしない
			// -> 要求に合わない／処理済

		}
		else {
			prepared = true;
			// The media length is kept apart from durationMs and only decides playbackEnded after
			// a seek.
			mediaDuration = mediaPlayer.getDuration();

			int width = mediaPlayer.getVideoWidth();
			int height = mediaPlayer.getVideoHeight();
			previewSurface.setViewSize(width, height);

			// 一度だけ再生する
			try {
				// Leaves the player started once and then paused. Actual playback starts from
				// onSeekComplete after the first seek.
				mediaPlayer.start();
				mediaPlayer.pause();
			}
			catch (Exception ex) {
			}

			// The first seek goes to the restored or earlier position. Its completion sets
			// videoReady and reveals the bar.
			pendingSeek = positionMs;
			updateUi();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Keys match onSaveInstanceState, and a missing key keeps the current value. viewMode is
		// copied into playState so onDestroy saves it. The framework also calls this after onStart
		// with the same bundle, which yields the same state.
		viewMode = savedInstanceState.getInt("viewMode", viewMode);
		playState.viewMode = viewMode;
		completed = savedInstanceState.getBoolean("playerCompletion", completed);
		positionMs = savedInstanceState.getLong("playerPosition", positionMs);
		paused = savedInstanceState.getBoolean("playerPause", paused);
	}

	@Override
	protected void onResume() {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "PlayActivity.onResume");
		}

		super.onResume();

		// プレビューの開始
		previewSurface.start();

		// マップビューの動作再開
		mapView.onResume();

		// The bar stays hidden and the time text blank until the first seek completes and sets
		// videoReady.
		seekBar.setVisibility(View.INVISIBLE);
		if (paused == false) {
			framePlay.setVisibility(View.VISIBLE);
			framePause.setVisibility(View.GONE);
		}
		else {
			framePlay.setVisibility(View.GONE);
			framePause.setVisibility(View.VISIBLE);
		}
		playInfoText.setText("");

		/**
		 * 状態設定
		 */
		controlData = RecordFile.openExisting(controlFile);
		if (controlData != null) {

			// durationMs comes from the record's elapsed time. durationSec rounds up so a last
			// partial second gets a bar step: 61500 ms gives 62, and 61000 gives 61.
			durationMs = controlData.elapsedTime;
			// 秒単位に切り上げる
			durationSec = (int)((durationMs + 999L) / 1000L);
			// A saved position at or past the end marks playback finished; with a 0 ms record,
			// every position counts as the end.
			if (positionMs >= durationMs) {
				completed = true;
			}
			if (completed) {
				positionMs = durationMs;
			}
			positionTimestamp = 0;

			seekBar.setMax(durationSec);
			{
				int nextProgress = (positionMs < durationMs)
					? (int)(positionMs / 1000L) : durationSec;
				seekBar.setProgress(nextProgress);
			}

			// プレイヤーを作成する
			mediaPlayer = new MediaPlayer();
			// リスナを設定
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnErrorListener(this);
			previewSurface.setMediaPlayer(mediaPlayer);

			// 動画を設定
			try {
				prepared = false;
				mediaPlayer.setDataSource(videoFile.getAbsolutePath());

				// 非同期でprepareする
				mediaPlayer.prepareAsync();
			}
			catch (IllegalArgumentException ex) {
				// Any setup failure switches to clock-only playback with the error text shown.
				playError = true;
			}
			catch (SecurityException ex) {
				playError = true;
			}
			catch (IllegalStateException ex) {
				playError = true;
			}
			catch (IOException ex) {
				playError = true;
			}

			// With no working player, onPrepared will not run, so the first seek is queued here
			// and completes at once inside updateUi.
			if (playError) {
				previewErrorText.setVisibility(View.VISIBLE);

				// エラーの場合はステータスやseekをエミュレートする
				pendingSeek = positionMs;
				updateUi();
			}

			// 方向指示の更新
			mapView.setLocation(controlData.latitude, controlData.longitude, controlData.azimuth);

			// プレイヤーの方向
			if (!playError) {
				int previewDegree = (int)(controlData.roll / 90F);
				previewSurface.setRotation(previewDegree);
			}
		}
		else {

			// 属性ファイルが存在しないのでこのファイルは開けない

		}

		foreground = true;
		if (playerController != null
			&& connectionActive) {

			// クライアントを有効にする
			playerController.resume();
		}

		// レイアウト調整
		layoutPreview();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// マップビューの状態保存
		mapView.onSaveInstanceState(outState);

		// Saves the keys that onRestoreInstanceState reads. positionMs is the last anchor of the
		// estimate, not the running time.
		outState.putInt("viewMode", viewMode);
		outState.putBoolean("playerCompletion", completed);
		outState.putLong("playerPosition", positionMs);
		outState.putBoolean("playerPause", paused);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// seekTarget below 0 means no seek is awaited. This filters repeat callbacks and the
		// emulated call from onError when nothing was in flight.
		if (controlData == null
			|| mediaPlayer != mp
			|| seekTarget < 0L) {

			// なにもしない
			// -> 要求に合わない／通知済み

		}
		else {

			// シーク完了
			{
				completed = false;
				positionMs = seekTarget;
				// Commits the seek and restarts the clock from now. playbackEnded is set when the
				// target is at or past the media's own length; e.g. target 61000 with
				// mediaDuration 60000 leaves the player stopped while the clock runs.
				positionTimestamp = SystemClock.elapsedRealtime();
				seekTarget = -1L;
				playbackEnded = false;
				if (positionMs >= mediaDuration) {
					playbackEnded = true;
				}

				// The first completed seek makes the screen interactive, since the seek, drag and
				// pause handlers all wait for videoReady.
				if (!videoReady) {
					videoReady = true;
					seekBar.setVisibility(View.VISIBLE);
				}

				if (!seekDragging) {
					int nextProgress
						= (positionMs < durationMs) ? (int)(positionMs / 1000L) : durationSec;
					seekBar.setProgress(nextProgress);
				}

				int viewSec = (int)(((positionMs < durationMs) ? positionMs : durationMs) / 1000L);

				// 時間表示
				final int viewHour = viewSec / 3600;
				final int viewMin = (viewSec - viewHour * 3600) / 60;
				final int viewS = viewSec - viewHour * 3600 - viewMin * 60;

				int endSec = (int)(durationMs / 1000L);

				final int endHour = endSec / 3600;
				final int endMin = (endSec - endHour * 3600) / 60;
				final int endS = endSec - endHour * 3600 - endMin * 60;

				// 時間情報表示
				Resources resources = getResources();
				String infoFormat
					= resources.getString(R.string.button_playactivity_playinfo);
				String infoText = String.format(infoFormat,
					viewHour, viewMin, viewS, endHour, endMin, endS);
				playInfoText.setText(infoText);

				// 属性情報に沿ってマップとプレビューを移動
				controlData.seekTo(positionMs);

				// 方向指示の更新
				mapView.setLocation(controlData.latitude, controlData.longitude, controlData.azimuth);

				// プレイヤーの方向
				if (!playError) {
					int previewDegree = (int)(controlData.roll / 90F);
					previewSurface.setRotation(previewDegree);
				}

				// The player starts only when nothing else is pending. If a newer seek was queued
				// meanwhile, updateUi below issues it, and the start waits for that seek's
				// completion.
				if (!playError
					&& !playbackEnded
					&& !paused
					&& !seekDragging
					&& seekTarget < 0L
					&& pendingSeek < 0L) {

					try {
						mediaPlayer.start();
					}
					catch (Exception ex) {
					}
				}
			}
			// Also schedules the next refresh while playing, or issues a seek queued during this
			// one.
			updateUi();
		}
	}

	@Override
	protected void onStart() {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "PlayActivity.onStart");
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "PlayActivity.onStop");
		}

		super.onStop();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp,
			int width, int height) {
		if (controlData == null
			|| mediaPlayer != mp
			|| playError) {

			// なにもしない
			// -> 要求に合わない／通知済み

		}
		else {
			// Passes new video dimensions to the preview, as onPrepared does with the first ones.
			previewSurface.setViewSize(width, height);
		}
	}

}
