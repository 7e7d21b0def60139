/*
 * Runs a camera screen that places a live preview and a map over two placeholder views, swapping
 * them by view mode, and shows whether recording is on and for how long. CameraActivityController
 * reports back through handleMessage, whose codes bind settings, track whether the connection is
 * up, and tick the elapsed-time label. applyState takes each CameraState and attaches the shared
 * recorder overlay, switches the record button look and moves the map. The flags ready, resumed
 * and connectionActive together decide when the controller is resumed or paused. The view mode is
 * kept in MapSettings across runs and in the saved instance state across recreation.
 */
package jp.solretia.onboard.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import jp.solretia.common.ControllerCallback;

abstract public class CameraActivityBase extends Activity implements ControllerCallback {

	/**
	 * Message codes compared in handleMessage; BIND_MODEL is handed to the controller at creation,
	 * and UPDATE_RECORDINFO is posted back to this activity by updateRecordInfo.
	 */
	static private int CALLBACK_MESSAGE_BIND_MODEL = 1;
	static private int CALLBACK_MESSAGE_CONNECTED = 2;
	static private int CALLBACK_MESSAGE_DISCONNECTED = 3;
	static private int CALLBACK_MESSAGE_UPDATE_RECORDINFO = 4;

	/**
	 * viewMode also takes 0 before loading and after onDestroy; any value other than VIDEO is laid
	 * out as map mode and toggles to VIDEO.
	 */
	static private int VIEWMODE_VIDEO = 1;
	static private int VIEWMODE_MAP = 2;

	protected BaseApplication app = null;
	protected PreferenceStore store = null;
	protected CameraSettings settings = null;
	protected BroadcastReceiver receiver = null;
	protected MapSettings viewModeStore = null;
	/**
	 * ready is true only from the end of onCreate until onDestroy; resumed only between onResume
	 * and onPause.
	 */
	protected boolean ready = false;
	protected boolean resumed = false;

	protected CameraActivityController recordController = null;
	/**
	 * Flipped only by the CONNECTED and DISCONNECTED messages, and only while a controller exists.
	 */
	protected boolean connectionActive = false;

	/**
	 * Holds app.recorder while it is attached to previewView; null means nothing is attached.
	 */
	protected VideoRecorder overlay = null;

	protected ViewGroup frameContainer = null;

	protected ViewGroup firstContainer = null;
	protected CameraPreviewView firstRectView = null;
	protected ViewGroup secondContainer = null;
	protected CameraPreviewView secondRectView = null;

	protected ViewGroup recordButton = null;
	protected ImageView recordOffImage = null;
	protected ImageView recordOnImage = null;
	protected TextView recordLabel = null;
	protected TextView recordInfoText = null;
	protected ImageButton viewModeButton = null;
	protected ImageButton mapShowButton = null;
	protected ImageButton listButton = null;
	protected ImageButton settingsButton = null;

	protected CameraPreviewLayout previewView = null;
	protected OnboardMapFrame mapController = null;

	protected int viewMode = 0;

	protected CameraState state = null;

	/**
	 * recordStartTime: -1 means not recording, 0 means recording with no known start, and a
	 * positive value is the start in SystemClock.elapsedRealtime milliseconds.
	 * recordElapsedSeconds is -1 until the first tick and only grows afterwards.
	 */
	protected long recordStartTime = -1;
	protected int recordElapsedSeconds = -1;

	/**
	 * Reloads settings from the store and reapplies the map button side, so stored changes show
	 * without recreating the activity.
	 */
	protected void bindModel() {
		store.copyTo(settings);

		mapController.setButtonSide(settings.mapButtonPosition);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == CALLBACK_MESSAGE_BIND_MODEL) {
			bindModel();
		}

		if (message.what == CALLBACK_MESSAGE_CONNECTED) {
			resumeConnection();
		}

		if (message.what == CALLBACK_MESSAGE_DISCONNECTED) {
			pauseConnection();
		}

		if (message.what == CALLBACK_MESSAGE_UPDATE_RECORDINFO) {
			updateRecordInfo();
		}
	}

	/**
	 * state must not be null: the recording checks below read it without a null test. Each of the
	 * three branches touches the UI only when the start-time encoding changes, so repeated states
	 * with the same timestamp keep the elapsed counter running instead of resetting it. Example: a
	 * recording state with timestamp 5000 after recordStartTime -1 sets it to 5000 and starts the
	 * ticking label.
	 */
	protected void applyState(CameraState state) {
		this.state = state;
		// The recorder overlay is shown only while resumed and the session runs. In every other
		// case any attached overlay is taken off, so it never stays attached to a paused preview.
		if (resumed && this.state != null && this.state.sessionActive && (app.recorder != null)) {
			if (overlay == null) {
				overlay = app.recorder;
				overlay.attachTo(previewView);
			}
		} else {
			if (overlay != null) {
				overlay.detachFrom(previewView);
				overlay = null;
			}
		}

		if (this.state.recording == false) {
			if (recordStartTime >= 0) {
				recordStartTime = -1;
				recordElapsedSeconds = -1;
				updateRecordInfo();

				recordOffImage.setVisibility(View.VISIBLE);
				recordOnImage.setVisibility(View.GONE);
				recordLabel.setTextColor(Color.BLACK);
				recordInfoText.setTextColor(Color.BLACK);
				recordInfoText.setVisibility(View.INVISIBLE);
			}
		} else if (state.timestamp <= 0) {
			if (recordStartTime != 0) {
				recordStartTime = 0;
				recordElapsedSeconds = -1;
				updateRecordInfo();

				recordOffImage.setVisibility(View.GONE);
				recordOnImage.setVisibility(View.VISIBLE);
				recordLabel.setTextColor(Color.RED);
				recordInfoText.setTextColor(Color.RED);
				recordInfoText.setVisibility(View.VISIBLE);
			}
		} else {
			if (recordStartTime != state.timestamp) {
				recordStartTime = state.timestamp;
				recordElapsedSeconds = -1;
				updateRecordInfo();

				recordOffImage.setVisibility(View.GONE);
				recordOnImage.setVisibility(View.VISIBLE);
				recordLabel.setTextColor(Color.RED);
				recordInfoText.setTextColor(Color.RED);
				recordInfoText.setVisibility(View.VISIBLE);
			}
		}

		// The map location is updated only from states that carry a location.
		if (state.hasLocation) {
			mapController.setLocation(state.latitude, state.longitude, state.azimuth);
		}
	}

	protected void applyRecordList(RecordList value) {
	}

	/**
	 * Once the views exist, the controller is brought into line with the lifecycle: resumed if the
	 * activity is in front, otherwise explicitly paused.
	 */
	protected void resumeConnection() {
		if (recordController != null) {
			connectionActive = true;
		}

		if (recordController != null && connectionActive && ready) {
			if (resumed) {
				recordController.resume();
			} else {
				recordController.pause();
			}
		}
	}

	/**
	 * Only clears the flag; onResume and onPause then leave the controller alone until CONNECTED
	 * arrives again.
	 */
	protected void pauseConnection() {
		if (recordController != null) {
			connectionActive = false;
		}
	}

	protected void closeActivity() {
		finish();
	}

	/**
	 * Ignored until a first state arrives; start or stop is chosen from the last reported state,
	 * not from the button's look.
	 */
	protected void toggleRecording() {

		if (recordController == null) {
			return;
		}

		if (state == null) {
			return;
		}

		if (state.recording == false) {
			recordController.requestRecordStart();
		} else {
			recordController.requestRecordStop();
		}
	}

	/**
	 * Example: viewMode 0 or MAP becomes VIDEO, VIDEO becomes MAP. The store copy is written to
	 * disk in onDestroy.
	 */
	protected void toggleViewMode() {
		if (viewMode != VIEWMODE_VIDEO) {
			viewMode = VIEWMODE_VIDEO;
		} else {
			viewMode = VIEWMODE_MAP;
		}

		viewModeStore.viewMode = viewMode;

		layoutPreview();
	}

	/**
	 * Unregisters early; onDestroy tests receiver for null, so it is never unregistered twice.
	 */
	@Override
	public void finish() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			receiver = null;
		}

		super.finish();
	}

	/**
	 * Hands the current map camera, map mode and location to the map screen; SINGLE_TOP reuses
	 * that screen if it is already on top.
	 */
	protected void openMapActivity() {
		Intent intent = new Intent(this, app.getMapClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("preview", true);
		intent.putExtra("zoom", mapController.cameraZoom);
		intent.putExtra("bearing", mapController.cameraBearing);
		intent.putExtra("tilt", mapController.cameraTilt);
		intent.putExtra("mapmode", mapController.mapMode);
		intent.putExtra("latitude", mapController.latitude);
		intent.putExtra("longitude", mapController.longitude);
		intent.putExtra("azimuth", mapController.locationBearing);
		startActivity(intent);
	}

	protected void openListActivity() {
		Intent intent = new Intent(this, app.getListClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	protected void openSettingsActivity() {
		Intent intent = new Intent(this, app.getSettingsClass());
		startActivity(intent);
	}

	/**
	 * Each placeholder's position is found relative to frameContainer by summing getLeft and
	 * getTop up the parent chain, stopping before frameContainer itself. Example: a view at 0,0 in
	 * a container at 10,20 inside frameContainer gives left 10, top 20. If frameContainer is never
	 * reached, the sum runs to the top view.
	 */
	protected void layoutPreview() {
		Rect rect1 = new Rect(0, 0, 0, 0);
		{
			View p = firstRectView;
			while (p != null) {
				rect1.left += p.getLeft();
				rect1.top += p.getTop();

				ViewParent pp = p.getParent();
				if ((pp != null) && (pp instanceof View)) {
					p = (View)pp;
					if (p == frameContainer) {
						p = null;
					}
				} else {
					p = null;
				}
			}

			rect1.right = rect1.left + firstRectView.getWidth();
			rect1.bottom = rect1.top + firstRectView.getHeight();
		}

		Rect rect2 = new Rect(0, 0, 0, 0);
		{
			View p = secondRectView;
			while (p != null) {
				rect2.left += p.getLeft();
				rect2.top += p.getTop();

				ViewParent pp = p.getParent();
				if ((pp != null) && (pp instanceof View)) {
					p = (View)pp;
					if (p == frameContainer) {
						p = null;
					}
				} else {
					p = null;
				}
			}

			rect2.right = rect2.left + secondRectView.getWidth();
			rect2.bottom = rect2.top + secondRectView.getHeight();
		}

		// Before the first layout pass the placeholders have zero size; nothing is moved until
		// both are measured.
		if (((rect1.right - rect1.left) <= 0) || ((rect1.bottom - rect1.top) <= 0)) {
			return;
		}

		if (((rect2.right - rect2.left) <= 0) || ((rect2.bottom - rect2.top) <= 0)) {
			return;
		}

		// In map mode the video and the map swap their places
		Rect videoRect = rect1;
		Rect mapRect = rect2;
		// Example: in video mode the preview takes the first rect and the map the second; in any
		// other mode they trade.
		if (viewMode != VIEWMODE_VIDEO) {
			videoRect = rect2;
			mapRect = rect1;
		}

		// The cast requires frameContainer to be a FrameLayout. Params are reset only on change,
		// since setLayoutParams asks for a new layout pass.
		FrameLayout.LayoutParams previewViewParams = (FrameLayout.LayoutParams)previewView.getLayoutParams();
		if ((previewViewParams.leftMargin != videoRect.left) || (previewViewParams.topMargin != videoRect.top) ||
			(previewViewParams.width != videoRect.right - videoRect.left) || (previewViewParams.height != videoRect.bottom - videoRect.top)) {
			previewViewParams.leftMargin = videoRect.left;
			previewViewParams.topMargin = videoRect.top;
			previewViewParams.width = videoRect.right - videoRect.left;
			previewViewParams.height = videoRect.bottom - videoRect.top;
			previewView.setLayoutParams(previewViewParams);
		}

		FrameLayout.LayoutParams mapViewFrameParams = (FrameLayout.LayoutParams)mapController.getLayoutParams();
		if ((mapViewFrameParams.leftMargin != mapRect.left) || (mapViewFrameParams.topMargin != mapRect.top) ||
			(mapViewFrameParams.width != mapRect.right - mapRect.left) || (mapViewFrameParams.height != mapRect.bottom - mapRect.top)) {
			mapViewFrameParams.leftMargin = mapRect.left;
			mapViewFrameParams.topMargin = mapRect.top;
			mapViewFrameParams.width = mapRect.right - mapRect.left;
			mapViewFrameParams.height = mapRect.bottom - mapRect.top;
			mapController.setLayoutParams(mapViewFrameParams);
		}

 		previewView.setVideoRect(videoRect.left, videoRect.top, videoRect.right - videoRect.left, videoRect.bottom - videoRect.top);
	}

	/**
	 * Fills the elapsed-time label from recordStartTime and schedules its own next refresh.
	 */
	protected void updateRecordInfo() {
		// Not recording: blank label and no further refresh, which ends the ticking chain.
		if (recordStartTime < 0) {
			recordInfoText.setText("");
			return;
		}

		if (recordStartTime == 0)
		{
			Resources resources = getResources();
			String text = String.format(resources.getString(R.string.button_cameraactivity_recordinfo), 0, 0, 0);
			recordInfoText.setText(text);
			return;
		}

		// Holds the current time, not a difference.
		long delta = SystemClock.elapsedRealtime();

		int elapsedSeconds = (int)((delta - recordStartTime) / 1000);
		// Clamped so a start time slightly in the future shows zero rather than a negative value.
		if (elapsedSeconds < 0) {
			elapsedSeconds = 0;
		}

		// The shown count never goes back, even if a later reading gives fewer seconds.
		if (elapsedSeconds > recordElapsedSeconds) {
			recordElapsedSeconds = elapsedSeconds;
		}

		// Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
		int hours = (recordElapsedSeconds / 3600);
		int minutes = ((recordElapsedSeconds - (hours * 3600)) / 60);
		int seconds = recordElapsedSeconds - (hours * 3600) - (minutes * 60);

		Resources resources = getResources();
		String text = String.format(resources.getString(R.string.button_cameraactivity_recordinfo), hours, minutes, seconds);
		recordInfoText.setText(text);

		// Refresh again when the next full second has passed
		app.getDispatcher().removeMessages(this, CALLBACK_MESSAGE_UPDATE_RECORDINFO);
		// Removing first keeps at most one refresh pending. The delay lands on the next whole
		// second after the start. Example: start 10000, now 12500, elapsed 2, delay 10000 + 3000 -
		// 12500 = 500 ms.
		app.getDispatcher().sendEmptyMessageDelayed(this, CALLBACK_MESSAGE_UPDATE_RECORDINFO, recordStartTime + (recordElapsedSeconds + 1L) * 1000 - delta);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	protected void onCreate(Bundle bundle) {
		if (BaseApplication.debugLogging) Log.d("Debug", "CameraActivity.onCreate");

		// Settings are loaded before super.onCreate so they are ready before any view is built.
		app = (BaseApplication)getApplication();
		store = app.getStorageManager();
		store.init();
		settings = new CameraSettings();
		store.copyTo(settings);

		super.onCreate(bundle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		receiver = new CameraPreferenceReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

		viewModeStore = new MapSettings("cameraactivity_state");
		viewModeStore.load(this);

		resumed = false;
		ready = false;

		// The controller connects before any view exists; ready stays false until the end of this
		// method, so an early CONNECTED only marks the connection active.
		recordController = new CameraActivityController(this, CALLBACK_MESSAGE_BIND_MODEL, this);
		connectionActive = false;

		recordController.connect();

		overlay = null;

		// Any orientation other than landscape uses the portrait layout.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setContentView(LayoutIds.cameraactivity_portrait); break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setContentView(LayoutIds.cameraactivity_landscape); break;
		default:
			setContentView(LayoutIds.cameraactivity_portrait);
		}

		frameContainer = (ViewGroup)findViewById(ViewIds.frameCameraActivity);

		firstContainer = (ViewGroup)frameContainer.findViewById(ViewIds.containerRect1);
		// The placeholders fill their containers; their measured boxes are what layoutPreview
		// copies.
		firstRectView = new CameraPreviewView(this);
		firstContainer.addView(firstRectView);

		ViewGroup.LayoutParams firstViewParams = firstRectView.getLayoutParams();
		firstViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		firstViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		firstRectView.setLayoutParams(firstViewParams);

		secondContainer = (ViewGroup)frameContainer.findViewById(ViewIds.containerRect2);
		secondRectView = new CameraPreviewView(this);
		secondContainer.addView(secondRectView);

		ViewGroup.LayoutParams secondViewParams = secondRectView.getLayoutParams();
		secondViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		secondViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		secondRectView.setLayoutParams(secondViewParams);

		recordButton = (ViewGroup)frameContainer.findViewById(ViewIds.buttonRecord);
		recordOffImage = (ImageView)frameContainer.findViewById(ViewIds.imageRecordOff);
		recordOnImage = (ImageView)frameContainer.findViewById(ViewIds.imageRecordOn);
		recordLabel = (TextView)frameContainer.findViewById(ViewIds.textRecord);
		recordInfoText = (TextView)frameContainer.findViewById(ViewIds.textRecordInfo);
		viewModeButton = (ImageButton)frameContainer.findViewById(ViewIds.buttonViewMode);
		mapShowButton = (ImageButton)frameContainer.findViewById(ViewIds.buttonMapShow);
		listButton = (ImageButton)frameContainer.findViewById(ViewIds.buttonList);
		settingsButton = (ImageButton)frameContainer.findViewById(ViewIds.buttonSettings);

		// The preview and the map start at zero size in the top-left corner; layoutPreview gives
		// them their real place once the placeholders are measured.
		previewView = new CameraPreviewLayout(this, false);
		frameContainer.addView(previewView);

		FrameLayout.LayoutParams previewViewParams = (FrameLayout.LayoutParams)previewView.getLayoutParams();
		previewViewParams.leftMargin = 0;
		previewViewParams.topMargin = 0;
		previewViewParams.width = 0;
		previewViewParams.height = 0;
		previewViewParams.gravity = Gravity.TOP | Gravity.LEFT;
		previewView.setLayoutParams(previewViewParams);

		mapController = new OnboardMapFrame(this, viewModeStore);
		frameContainer.addView(mapController);

		FrameLayout.LayoutParams mapViewParams = (FrameLayout.LayoutParams)mapController.getLayoutParams();
		mapViewParams.leftMargin = 0;
		mapViewParams.topMargin = 0;
		mapViewParams.width = 0;
		mapViewParams.height = 0;
		mapViewParams.gravity = Gravity.TOP | Gravity.LEFT;
		mapController.setLayoutParams(mapViewParams);

		// The stored view mode is the default; a saved instance state just below overrides it.
		viewMode = viewModeStore.viewMode;
		state = null;

		recordStartTime = -1;
		recordElapsedSeconds = -1;

		// Restored here because viewModeStore now exists; the framework may call
		// onRestoreInstanceState again later, which sets the same value.
		if (bundle != null) {
			onRestoreInstanceState(bundle);
		}

		firstRectView.setOnSizeChangeListener(new CallbackForwarder(this));
		secondRectView.setOnSizeChangeListener(new ViewSizeChangeListener(this));

		recordButton.setOnClickListener(new RecordButtonListener(this));
		viewModeButton.setOnClickListener(new ViewModeButtonListener(this));
		mapShowButton.setOnClickListener(new MapButtonListener(this));
		listButton.setOnClickListener(new ListButtonListener(this));
		settingsButton.setOnClickListener(new SettingsButtonListener(this));

		// The map frame receives the same bundle, which may be null.
		mapController.onCreate(bundle);

		app.addListener(this);
		// Set only after every view and listener exists. Until then resumeConnection() leaves the
		// controller alone.
		ready = true;

		mapController.setButtonSide(settings.mapButtonPosition);
	}

	/**
	 * Releases in reverse: ready is cleared first so late messages leave the controller alone,
	 * then the app listener, map, controller and receiver are released and the view mode is saved.
	 * The receiver is still registered here if the activity ends without finish().
	 */
	@Override
	protected void onDestroy() {
		if (BaseApplication.debugLogging) Log.d("Debug", "CameraActivity.onDestroy");

		ready = false;

		app.removeListener(this);

		mapController.onDestroy();

		recordStartTime = -1;
		recordElapsedSeconds = -1;

		state = null;
		viewMode = 0;

		overlay = null;

		if (recordController != null) {
			recordController.disconnect();
			recordController = null;
			connectionActive = false;
		}

		ready = false;
		resumed = false;

		viewModeStore.save(this);
		viewModeStore = null;

		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			receiver = null;
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onDestroy();

		settings = null;
		app = null;
		store = null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapController.onLowMemory();
	}

	@Override
	protected void onPause() {
		if (BaseApplication.debugLogging) Log.d("Debug", "CameraActivity.onPause");

		// The overlay is detached while resumed is still true; afterwards nothing attaches it
		// until onResume.
		if (resumed && state != null && state.sessionActive && app.recorder != null) {
			if (overlay != null) {
				overlay.detachFrom(previewView);
				overlay = null;
			}
		}

		resumed = false;

		if (recordController != null && connectionActive) {
			recordController.pause();
		}

		mapController.onPause();
		previewView.stop();

		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		viewMode = bundle.getInt("viewMode", viewMode);

		viewModeStore.viewMode = viewMode;
	}

	/**
	 * resumed is set before the controller resume and the overlay check, which both depend on it;
	 * the overlay test repeats the one in applyState.
	 */
	@Override
	protected void onResume() {
		if (BaseApplication.debugLogging) Log.d("Debug", "CameraActivity.onResume");

		super.onResume();
		previewView.start();

		mapController.onResume();

		resumed = true;

		if (recordController != null && connectionActive) {
			recordController.resume();
		}

		if (resumed && state != null && state.sessionActive && app.recorder != null) {
			if (overlay == null) {
				overlay = app.recorder;
				overlay.attachTo(previewView);
			}
		}

		// Places the views at once if the placeholders are already measured, as after returning
		// from another screen.
		layoutPreview();
	}

	/**
	 * Writes viewMode under the key that onRestoreInstanceState reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		mapController.onSaveInstanceState(bundle);

		bundle.putInt("viewMode", viewMode);
	}

	@Override
	protected void onStart() {
		if (BaseApplication.debugLogging) Log.d("Debug", "CameraActivity.onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (BaseApplication.debugLogging) Log.d("Debug", "CameraActivity.onStop");
		super.onStop();
	}
}
