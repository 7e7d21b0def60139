/*
 * Runs an Android camera preview inside a floating system window and records MP4 video through
 * MediaRecorder, writing a metadata record file next to it. The public commands only set flags or
 * fields and post message 1 to the host dispatcher. handleMessage then calls processState, which
 * makes one preview or recording transition per pass and reposts message 1 after most transitions,
 * until nothing is left to do. Position and orientation arrive through pendingLock and are applied
 * on message 2. While recording, messages 3 and 4 poll the session time and the disk usage, and
 * MediaRecorder callbacks set recordError so that the next pass tears the recording down. Camera
 * capability lists are static, shared by all instances, and cached in SharedPreferences.
 */
package jp.solretia.onboard.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.ControllerCallback;
import jp.solretia.common.codec.GrowableArray;
import jp.solretia.common.codec.TimeStamp;

/**
 * Receives MediaRecorder error and info callbacks and, as a ControllerCallback, the dispatcher
 * messages that handleMessage routes by their what code.
 */
public class VideoRecorder
		implements
		android.media.MediaRecorder.OnErrorListener,
		android.media.MediaRecorder.OnInfoListener,
		ControllerCallback
{
	/**
	 * Set only by loadCapabilities, and only once all six lists below are non-null; after that,
	 * later calls do nothing.
	 */
	static public boolean initialized = false;
	/**
	 * Sorted ascending without duplicates when built by loadCapabilities' own insertion loops.
	 */
	static public GrowableArray outputFormats = null;
	static public GrowableArray videoEncoders = null;
	/**
	 * Entries are {width,height}; when read from preferences they are sorted by height, then
	 * width.
	 */
	static public GrowableArray previewSizes = null;
	static public GrowableArray videoSizes = null;
	static public GrowableArray frameRates = null;
	/**
	 * Entries are {min,max}; when read from preferences they are sorted by min, then max.
	 */
	static public GrowableArray fpsRanges = null;
	
	/**
	 * Guarded by synchronizing on the array itself, and listener callbacks run while that lock is
	 * held.
	 */
	protected GrowableArray listeners;
	
	protected BaseApplication host;
	protected Context context;
	
	/**
	 * True between start and stop, and every public command is ignored while it is false.
	 */
	protected boolean running;
	/**
	 * Set by startPreviewView and cleared by stopPreviewView; processState opens the camera or
	 * starts recording only while it is true.
	 */
	protected boolean previewing;
	/**
	 * Becomes true on the first updateOrientation pass, which guarantees currentPosition and
	 * currentOrientation are non-null for processState.
	 */
	protected boolean previewReady;
	/**
	 * True after the first setProfile since start; later setProfile calls only replace
	 * pendingProfile.
	 */
	protected boolean profileSet;
	protected int requestFlags;
		// 1: プレビュー実行要求
		// 2: 録画実行要求
	protected int previewState;
		// 0: プレビュー停止中
		// 1: プレビュー実行中
		// 9: カメラ利用不可
	protected int recordState;
		// 0: 録画停止中
		// 1: 録画実行中
		// 9: 録画機能利用不可
	protected int recordError;
	
	protected FrameLayout windowContainer;
	/**
	 * Starts as a one-pixel window at (-1,-1). updateWindowLayout moves it over the target
	 * rectangle once the sizes are known.
	 */
	protected WindowManager.LayoutParams windowParams;
	protected RecorderPreviewLayout previewView;
	protected PreviewSurfaceListener previewCallback;
	protected ViewGroup previewParts;
	protected TextView errorText;
	
	protected ViewGroup attachedParent;
	protected PreviewVisibilityView overlay;
	/**
	 * The offsets and surface size that updateWindowLayout subtracts from, or checks against, the
	 * target rectangle.
	 */
	protected int originX, originY;
	protected int surfaceWidth, surfaceHeight;
	protected int targetX, targetY;
	protected int targetWidth, targetHeight;
	
	/**
	 * Lock for the pending arrays, which setPositionAndOrientation may fill from any thread.
	 */
	private Object pendingLock = new Object();
	protected float[] pendingPosition;
	protected float[] pendingOrientation;
	/**
	 * Copies of the pending values, made on the dispatcher by updateOrientation and read by the
	 * session and processState.
	 */
	protected float[] currentPosition;
	protected float[] currentOrientation;
	/**
	 * The values last passed to listeners, compared against current values to decide whether to
	 * notify.
	 */
	protected float[] lastPosition;
	protected float[] lastOrientation;
	
	/**
	 * A copy taken by setProfile. It becomes activeProfile only when processState opens the
	 * camera.
	 */
	protected RecordProfile pendingProfile;
	protected RecordProfile activeProfile;
	/**
	 * Disk budget in GiB used by checkDiskLimit. Zero or below turns the size check off.
	 */
	protected int limit;
	
	protected File storageDir;
	protected File outputDir;
	protected TimeStamp clock;
	/**
	 * Base name shared by the .jwoc and .mp4 files, fixed when startRecord is called.
	 */
	protected String fileNameStem;
	protected File metadataFile;
	protected File videoFile;
	
	protected RecordFile recordSession;
	
	protected Camera camera;
	protected MediaRecorder mediaRecorder;
	
	@SuppressLint("RtlHardcoded")
	public VideoRecorder(BaseApplication application,Context caller)
	{
		listeners = new GrowableArray(RecorderListener.class);
		listeners.clear();
		host = application;
		// The application context is used so that the window does not keep the caller alive, and
		// the theme wrapper gives the inflated parts the app style.
		context = new ContextThemeWrapper(caller.getApplicationContext(),StyleIds.AppTheme);
		
		running = false;
		previewing = false;
		previewReady = false;
		profileSet = false;
		requestFlags = 0;
		previewState = 0;
		recordState = 0;
		recordError = 0;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		windowContainer = new FrameLayout(context);
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// One pixel at (-1,-1) keeps the window outside the visible area until updateWindowLayout
		// gets real sizes.
		windowParams.x = -1;
		windowParams.y = -1;
		windowParams.width = 1;
		windowParams.height = 1;
		// FLAG_LAYOUT_NO_LIMITS is cleared again in start before the window is added.
		windowParams.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		windowParams.format = PixelFormat.TRANSLUCENT;
		previewView = new RecorderPreviewLayout(context);
		windowContainer.addView(previewView);
		// addView has just given previewView layout params, so they can be fetched and changed to
		// fill the container.
		ViewGroup.LayoutParams containerLayout = previewView.getLayoutParams();
		containerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		containerLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
		previewView.setLayoutParams(containerLayout);
		previewCallback = new CameraEventForwarder(this);
		previewParts = (ViewGroup )inflater.inflate(LayoutIds.recorder_previewparts,previewView,false);
		previewView.addView(previewParts);
		ViewGroup.LayoutParams overlayLayout = previewParts.getLayoutParams();
		overlayLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		overlayLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
		previewParts.setLayoutParams(overlayLayout);
		// The error text lives inside the inflated preview parts, so the lookup must come after
		// they are added.
		errorText = (TextView )windowContainer.findViewById(ViewIds.textPreviewError);
		
		attachedParent = null;
		// The overlay is only created here; attachTo places it into a parent view.
		overlay = new PreviewVisibilityView(this,context);
		originX = 0;
		originY = 0;
		surfaceWidth = 0;
		surfaceHeight = 0;
		targetX = 0;
		targetY = 0;
		targetWidth = 0;
		targetHeight = 0;
		
		pendingPosition = null;
		pendingOrientation = null;
		currentPosition = null;
		currentOrientation = null;
		lastPosition = null;
		lastOrientation = null;
		
		pendingProfile = null;
		activeProfile = null;
		limit = 0;
		
		storageDir = null;
		outputDir = null;
		clock = null;
		fileNameStem = null;
		metadataFile = null;
		videoFile = null;
		
		recordSession = null;
		
		camera = null;
		mediaRecorder = null;
	}

	
	/**
	 * カメラの録画能力を取得する. カメラを開けない場合は保存済みの値を読み込み、取得した値は保存する.
	 */
	protected static void loadCapabilities(Context caller)
	{
		// Capabilities are gathered once per process. Once initialized is true, this method
		// returns immediately.
		if (!VideoRecorder.initialized) {
			SharedPreferences prefs;
			boolean write = false;
			GrowableArray results;
			int index;
			int index2;
			int value;
			String text;
			String[] tokens;
			String[] splits;
			boolean match;
			int match3;
			Camera camera = null;
			Camera.Parameters parameters = null;
			CamcorderProfile profile;
			int[] values;
			int index3;
			int index4;
			
			// Camera.open throws if the camera is busy or missing. parameters then stays null and
			// the values stored in preferences are used instead.
			try {
				if (camera==null) {
					camera = Camera.open();
				}
				if (camera!=null) {
					parameters = camera.getParameters();
				}
			}
			catch(RuntimeException e) {}
			
			// The preference path runs only when the camera could not be read, and it fills only
			// lists that are still null. A missing key still leaves an empty, non-null list, which
			// counts as loaded.
			if (parameters==null) {
				prefs = caller.getSharedPreferences("recorder_initdata",Context.MODE_PRIVATE);
				if (VideoRecorder.outputFormats==null) {
					text = null;
					try {
						text = prefs.getString("OutputFormat",null);
					}
					catch(ClassCastException e) {}
					results = new GrowableArray(int.class);
					if (text!=null) {
						// Tokens are comma separated. Zero, negative and unparsable tokens are
						// dropped, and the rest are insertion-sorted without duplicates, so
						// "3,1,3,0,x" gives [1,3].
						tokens = text.split(",");
						for(index=0;index<tokens.length;index++) {
							value = 0;
							try {
								value = Integer.parseInt(tokens[index]);
							}
							catch(NumberFormatException e) {}
							if (value>0) {
								// Walks until it finds the first larger entry, which gives the
								// insertion point, or an equal entry, which marks a duplicate.
								for(index2=0,match=false;index2<results.size();index2++) {
									match3 = (int )results.getLong(index2);
									if (value<match3) {
										break;
									}
									else if (value==match3) {
										match = true;
										break;
									}
								}
								if (!match) {
									results.insert(index2,value);
								}
							}
						}
					}
					VideoRecorder.outputFormats = results;
				}
				if (VideoRecorder.videoEncoders==null) {
					text = null;
					try {
						text = prefs.getString("VideoEncoder",null);
					}
					catch(ClassCastException e) {}
					results = new GrowableArray(int.class);
					if (text!=null) {
						tokens = text.split(",");
						for(index=0;index<tokens.length;index++) {
							value = 0;
							try {
								value = Integer.parseInt(tokens[index]);
							}
							catch(NumberFormatException e) {}
							if (value>0) {
								for(index2=0,match=false;index2<results.size();index2++) {
									match3 = (int )results.getLong(index2);
									if (value<match3) {
										break;
									}
									else if (value==match3) {
										match = true;
										break;
									}
								}
								if (!match) {
									results.insert(index2,value);
								}
							}
						}
					}
					VideoRecorder.videoEncoders = results;
				}
				if (VideoRecorder.previewSizes==null) {
					text = null;
					try {
						text = prefs.getString("PreviewSize",null);
					}
					catch(ClassCastException e) {}
					results = new GrowableArray(int[].class);
					if (text!=null) {
						tokens = text.split(",");
						for(index=0;index<tokens.length;index++) {
							// Each token must be exactly "WxH" with both parts positive.
							// "640x480,320x240,720x480" is kept as 320x240, 640x480, 720x480,
							// ordered by height first and then width.
							splits = tokens[index].split("x");
							index2 = 0;
							index3 = 0;
							if (splits.length==2) {
								try {
									index2 = Integer.parseInt(splits[0]);
									index3 = Integer.parseInt(splits[1]);
								}
								catch(NumberFormatException e) {}
							}
							if (index2>0&&index3>0) {
								for(index4=0,match=false;index4<results.size();index4++) {
									values = (int[] )results.get(index4);
									if (index3<values[1]) {
										break;
									}
									else if (index3==values[1]) {
										if (index2<values[0]) {
											break;
										}
										else if (index2==values[0]) {
											match = true;
											break;
										}
									}
								}
								if (!match) {
									results.insert(index4,new int[] { index2,index3 });
								}
							}
						}
					}
					VideoRecorder.previewSizes = results;
				}
				if (VideoRecorder.videoSizes==null) {
					text = null;
					try {
						text = prefs.getString("VideoSize",null);
					}
					catch(ClassCastException e) {}
					results = new GrowableArray(int[].class);
					if (text!=null) {
						tokens = text.split(",");
						for(index=0;index<tokens.length;index++) {
							splits = tokens[index].split("x");
							index2 = 0;
							index3 = 0;
							if (splits.length==2) {
								try {
									index2 = Integer.parseInt(splits[0]);
									index3 = Integer.parseInt(splits[1]);
								}
								catch(NumberFormatException e) {}
							}
							if (index2>0&&index3>0) {
								for(index4=0,match=false;index4<results.size();index4++) {
									values = (int[] )results.get(index4);
									if (index3<values[1]) {
										break;
									}
									else if (index3==values[1]) {
										if (index2<values[0]) {
											break;
										}
										else if (index2==values[0]) {
											match = true;
											break;
										}
									}
								}
								if (!match) {
									results.insert(index4,new int[] { index2,index3 });
								}
							}
						}
					}
					VideoRecorder.videoSizes = results;
				}
				if (VideoRecorder.frameRates==null) {
					text = null;
					try {
						text = prefs.getString("FrameRate",null);
					}
					catch(ClassCastException e) {}
					results = new GrowableArray(int.class);
					if (text!=null) {
						tokens = text.split(",");
						for(index=0;index<tokens.length;index++) {
							value = 0;
							try {
								value = Integer.parseInt(tokens[index]);
							}
							catch(NumberFormatException e) {}
							if (value>0) {
								for(index2=0,match=false;index2<results.size();index2++) {
									match3 = (int )results.getLong(index2);
									if (value<match3) {
										break;
									}
									else if (value==match3) {
										match = true;
										break;
									}
								}
								if (!match) {
									results.insert(index2,value);
								}
							}
						}
					}
					VideoRecorder.frameRates = results;
				}
				if (VideoRecorder.fpsRanges==null) {
					text = null;
					try {
						text = prefs.getString("FpsRange",null);
					}
					catch(ClassCastException e) {}
					results = new GrowableArray(int[].class);
					if (text!=null) {
						tokens = text.split(",");
						for(index=0;index<tokens.length;index++) {
							// Ranges are written "min-max" and ordered by min first, then max.
							splits = tokens[index].split("-");
							index2 = 0;
							index3 = 0;
							if (splits.length==2) {
								try {
									index2 = Integer.parseInt(splits[0]);
									index3 = Integer.parseInt(splits[1]);
								}
								catch(NumberFormatException e) {}
							}
							if (index2>0&&index3>0) {
								for(index4=0,match=false;index4<results.size();index4++) {
									values = (int[] )results.get(index4);
									if (index2<values[0]) {
										break;
									}
									else if (index2==values[0]) {
										if (index3<values[1]) {
											break;
										}
										else if (index3==values[1]) {
											match = true;
											break;
										}
									}
								}
								if (!match) {
									results.insert(index4,new int[] { index2,index3 });
								}
							}
						}
					}
					VideoRecorder.fpsRanges = results;
				}
			}
			
			// Runs only with live camera parameters, so it never follows the preference path
			// above. Formats and encoders are rebuilt together whenever either one is missing.
			if ((VideoRecorder.outputFormats==null||VideoRecorder.videoEncoders==null)&&parameters!=null) {
				VideoRecorder.outputFormats = new GrowableArray(int.class);
				VideoRecorder.videoEncoders = new GrowableArray(int.class);
				// H263 and H264 are the constants 1 and 2 in that order, so the seeded list is
				// already ascending and the sorted inserts below stay valid.
				VideoRecorder.videoEncoders.add(MediaRecorder.VideoEncoder.H263);
				if (AndroidVersion.sdkInt>=11) {
					VideoRecorder.videoEncoders.add(MediaRecorder.VideoEncoder.H264);
				}
				for(int quality : ValueTableFactory.createValueTable()) {
					profile = null;
					try {
						// CamcorderProfile.get throws for qualities the device lacks; those values
						// are skipped.
						profile = CamcorderProfile.get(quality);
					}
					catch(Exception e) {}
					if (profile!=null) {
						// Only positive format and codec values from each profile are merged in,
						// each by sorted insert without duplicates.
						if (profile.fileFormat>0) {
							for(index2=0,match=false;index2<VideoRecorder.outputFormats.size();index2++) {
								match3 = (int )VideoRecorder.outputFormats.getLong(index2);
								if (profile.fileFormat<match3) {
									break;
								}
								else if (profile.fileFormat==match3) {
									match = true;
									break;
								}
							}
							if (!match) {
								VideoRecorder.outputFormats.insert(index2,profile.fileFormat);
							}
						}
						if (profile.videoCodec>0) {
							for(index2=0,match=false;index2<VideoRecorder.videoEncoders.size();index2++) {
								match3 = (int )VideoRecorder.videoEncoders.getLong(index2);
								if (profile.videoCodec<match3) {
									break;
								}
								else if (profile.videoCodec==match3) {
									match = true;
									break;
								}
							}
							if (!match) {
								VideoRecorder.videoEncoders.insert(index2,profile.videoCodec);
							}
						}
					}
				}
				write = true;
			}
			if (VideoRecorder.previewSizes==null&&parameters!=null) {
				VideoRecorder.previewSizes = new GrowableArray(int[].class);
				(new PreviewSizeCollector()).collectPreviewSizes(VideoRecorder.previewSizes,parameters);
				write = true;
			}
			if (VideoRecorder.videoSizes==null&&parameters!=null) {
				VideoRecorder.videoSizes = new GrowableArray(int[].class);
				(AndroidVersion.sdkInt<11 ? new VideoProfileSizeCollector() : new VideoSizeCollector()).collectProfileSizes(VideoRecorder.videoSizes,parameters);
				write = true;
			}
			if (VideoRecorder.frameRates==null&&parameters!=null) {
				VideoRecorder.frameRates = new GrowableArray(int.class);
				for(int quality : ValueTableFactory.createValueTable()) {
					profile = null;
					try {
						profile = CamcorderProfile.get(quality);
					}
					catch(Exception e) {}
					if (profile!=null) {
						// Profile frame rates are merged first. The collector then adds what the
						// camera parameters report into the same list.
						value = profile.videoFrameRate;
						for(index2=0,match=false;index2<VideoRecorder.frameRates.size();index2++) {
							match3 = (int )VideoRecorder.frameRates.getLong(index2);
							if (value<match3) {
								break;
							}
							else if (value==match3) {
								match = true;
								break;
							}
						}
						if (!match) {
							VideoRecorder.frameRates.insert(index2,value);
						}
					}
				}
				(new FrameRateCollector()).collectFrameRates(VideoRecorder.frameRates,parameters);
				write = true;
			}
			if (VideoRecorder.fpsRanges==null&&parameters!=null) {
				VideoRecorder.fpsRanges = new GrowableArray(int[].class);
				(new FpsRangeCollector()).collectFpsRanges(VideoRecorder.fpsRanges,parameters);
				write = true;
			}
			
			// The camera is released before returning, so processState can open it again right
			// after this call.
			if (camera!=null) {
				camera.release();
			}
			
			// write is true only if something was read from the camera. The editor is cleared and
			// every non-null list is written back in the format the parser above reads, e.g. sizes
			// [[320,240],[640,480]] become "320x240,640x480".
			if (write) {
				prefs = caller.getSharedPreferences("recorder_initdata",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				StringBuilder builder = new StringBuilder();
				editor.clear();
				if (VideoRecorder.outputFormats!=null) {
					builder.setLength(0);
					for(index=0;index<VideoRecorder.outputFormats.size();index++) {
						value = (int )VideoRecorder.outputFormats.getLong(index);
						if (index>0) {
							builder.append(",");
						}
						builder.append(value);
					}
					editor.putString("OutputFormat",builder.toString());
				}
				if (VideoRecorder.videoEncoders!=null) {
					builder.setLength(0);
					for(index=0;index<VideoRecorder.videoEncoders.size();index++) {
						value = (int )VideoRecorder.videoEncoders.getLong(index);
						if (index>0) {
							builder.append(",");
						}
						builder.append(value);
					}
					editor.putString("VideoEncoder",builder.toString());
				}
				if (VideoRecorder.previewSizes!=null) {
					builder.setLength(0);
					for(index=0;index<VideoRecorder.previewSizes.size();index++) {
						values = (int[] )VideoRecorder.previewSizes.get(index);
						// Malformed size entries are skipped. Because the comma test uses the list
						// index, a skipped first entry leaves a leading comma, which the parser
						// drops as an unparsable token.
						if (values!=null&&values.length==2) {
							if (index>0) {
								builder.append(",");
							}
							builder.append(values[0]).append("x").append(values[1]);
						}
					}
					editor.putString("PreviewSize",builder.toString());
				}
				if (VideoRecorder.videoSizes!=null) {
					builder.setLength(0);
					for(index=0;index<VideoRecorder.videoSizes.size();index++) {
						values = (int[] )VideoRecorder.videoSizes.get(index);
						if (values!=null&&values.length==2) {
							if (index>0) {
								builder.append(",");
							}
							builder.append(values[0]).append("x").append(values[1]);
						}
					}
					editor.putString("VideoSize",builder.toString());
				}
				if (VideoRecorder.frameRates!=null) {
					builder.setLength(0);
					for(index=0;index<VideoRecorder.frameRates.size();index++) {
						value = (int )VideoRecorder.frameRates.getLong(index);
						if (index>0) {
							builder.append(",");
						}
						builder.append(value);
					}
					editor.putString("FrameRate",builder.toString());
				}
				if (VideoRecorder.fpsRanges!=null) {
					builder.setLength(0);
					for(index=0;index<VideoRecorder.fpsRanges.size();index++) {
						values = (int[] )VideoRecorder.fpsRanges.get(index);
						if (values!=null&&values.length==2) {
							if (index>0) {
								builder.append(",");
							}
							builder.append(values[0]).append("-").append(values[1]);
						}
					}
					editor.putString("FpsRange",builder.toString());
				}
				// commit writes synchronously, so the values are on disk before this method
				// returns.
				editor.commit();
			}
			
			// Any list still null, for example after an exception left it unset, keeps initialized
			// false so the next call tries again.
			if (VideoRecorder.outputFormats!=null&&VideoRecorder.videoEncoders!=null&&VideoRecorder.previewSizes!=null&&VideoRecorder.videoSizes!=null&&VideoRecorder.frameRates!=null&&VideoRecorder.fpsRanges!=null) {
				VideoRecorder.initialized = true;
			}
		}
	}

	/**
	 * Calling it while already running does nothing. stop must come first before a restart.
	 */
	public void start()
	{
		if (!running) {
			// Registers with the host so that dispatcher messages addressed to this object reach
			// handleMessage.
			host.addListener(this);
			
			// Same resets as the constructor, because fields left over from an earlier stop are
			// never reused.
			running = true;
			previewing = false;
			previewReady = false;
			profileSet = false;
			requestFlags = 0;
			previewState = 0;
			recordState = 0;
			recordError = 0;
			
			pendingPosition = null;
			pendingOrientation = null;
			currentPosition = null;
			currentOrientation = null;
			lastPosition = null;
			lastOrientation = null;
			pendingProfile = null;
			activeProfile = null;
			limit = 0;
			storageDir = null;
			outputDir = null;
			clock = null;
			fileNameStem = null;
			metadataFile = null;
			videoFile = null;
			recordSession = null;
			
			camera = null;
			mediaRecorder = null;
			
			previewView.setRotation(0);
			previewView.setOnPreviewListener(previewCallback);
			errorText.setVisibility(View.GONE);
			
			WindowManager manager = (WindowManager )context.getSystemService(Context.WINDOW_SERVICE);
			// The flag is cleared each time before the window is added, so the window is laid out
			// within the screen limits.
			windowParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			manager.addView(windowContainer,windowParams);
			
			// Posted to the container so that it runs after the window has been attached.
			windowContainer.post(new WindowFrameUpdater(this));
			
			// Every state request removes queued message 1 before sending a new one, so there is
			// at most one pending pass. The send time rides in obj so handleMessage can detect
			// stale messages.
			host.getDispatcher().removeMessages(this,1);
			Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
	}
	public void setLimit(int value)
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.setLimit");
		if (running) {
			// Ignored when not running. start and stop both reset the limit to 0.
			limit = value;
		}
	}
	protected void finishRecord(int errorStatus,boolean haveOtherError)
	{
		// The monitors are cancelled before the session finishes, so no checkDuration or
		// checkDiskLimit runs against a closed session.
		host.getDispatcher().removeMessages(this,3);
		host.getDispatcher().removeMessages(this,4);
		
		recordSession.finishRecording(errorStatus,haveOtherError);
	}
	protected void monitorRecording(long timestamp,long elapsed)
	{
		// Both monitors are restarted right away. After that each one reschedules itself.
		host.getDispatcher().removeMessages(this,3);
		host.getDispatcher().sendEmptyMessage(this,3);
		host.getDispatcher().removeMessages(this,4);
		host.getDispatcher().sendEmptyMessage(this,4);
		
		// The session gets the latest position and orientation before it begins, so the first
		// record holds the values at the start.
		recordSession.setValues(currentPosition[0],currentPosition[1],currentOrientation[0],currentOrientation[1]);
		if (!recordSession.begin(timestamp,elapsed)) {
			// A failed begin counts as error 21, or 22 when the storage directory reports no free
			// space. It is only recorded if no earlier error is set.
			if (recordState==1&&recordError==0) {
				recordError = 21;
				if (storageDir!=null&&storageDir.exists()&&storageDir.isDirectory()&&storageDir.getFreeSpace()<=0) {
					recordError = 22;
				}
				host.getDispatcher().removeMessages(this,1);
				Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		long time;
		long now;
		Message update;
		
		// 1: 状態更新, 2: 向きの更新, 3: 録画時間の監視, 4: ディスク使用量の監視
		switch(msg.what) {
		// Message 1 runs a processState pass unless it waited more than 300 ms. A message sent at
		// 1000 and handled at 1400 is reposted with time 1400, and that pass runs when the new
		// message is handled.
		case 1:
			time = (Long )msg.obj;
			now = SystemClock.elapsedRealtime();
			if ((now - time)>300) {
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,now);
				host.getDispatcher().sendMessage(this,update);
			}
			else {
				processState();
			}
			break;
		// Message 2 applies the latest pending position and orientation.
		case 2:
			updateOrientation();
			break;
		case 3:
			checkDuration();
			break;
		case 4:
			checkDiskLimit();
			break;
		}
	}
	
	protected void attachTo(ViewGroup parent)
	{
		// Detaching first resets the target rectangle of the previous parent before the overlay
		// moves to the new one.
		if (attachedParent!=null) {
			detachFrom(attachedParent);
		}
		
		attachedParent = parent;
		// The overlay may still sit in another parent, and a view can have only one parent.
		ViewParent oldParent = overlay.getParent();
		if (oldParent!=null) {
			if (oldParent instanceof ViewGroup) {
				((ViewGroup )oldParent).removeView(overlay);
			}
		}
		attachedParent.addView(overlay);
		// The layout params come from parent.addView, so they are only available after it.
		ViewGroup.LayoutParams layout = overlay.getLayoutParams();
		layout.width = ViewGroup.LayoutParams.MATCH_PARENT; 
		layout.height = ViewGroup.LayoutParams.MATCH_PARENT; 
		overlay.setLayoutParams(layout);
		// PendingUpdateRunnable is posted on the overlay, so it runs after the overlay has been
		// added to its parent.
		overlay.post(new PendingUpdateRunnable(this));
	}
	
	//----------------------------------------------------------------------
	// controller commands
	//----------------------------------------------------------------------
	
	public void startRecord(File storage,File directory)
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.startRecord");
		if (running) {
			storageDir = storage;
			outputDir = directory;
			// The clock is captured when recording is requested. The same instance names the files
			// and is passed to RecordFile.create.
			clock = TimeStamp.forUtc();
			// Date and packed time divided by 1000 are zero-padded to 8 and 6 digits; values 7 and
			// 45 give "00000007_000045".
			fileNameStem = String.format("%1$08d_%2$06d",clock.getDate(),clock.getTimePacked() / 1000);
			// Recording starts in a later processState pass, once the preview is up and
			// recordState is 0.
			requestFlags |= 2;
			host.getDispatcher().removeMessages(this,1);
			Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
	}
	
	public void setProfile(RecordProfile snapshot)
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.setProfile");
		if (running) {
			// The snapshot is copied, so later changes by the caller do not reach this recorder.
			pendingProfile = new RecordProfile(snapshot);
			// Only the first profile wakes the state machine. Later ones wait in pendingProfile
			// until a pass adopts them or a preview-only pass restarts the camera.
			if (!profileSet) {
				profileSet = true;
				host.getDispatcher().removeMessages(this,1);
				Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
	}
	
	public void addListener(RecorderListener listener)
	{
		synchronized(listeners) {
			// Adding the same listener twice keeps a single entry.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * data needs at least four values: latitude and longitude, then azimuth and roll. This may be
	 * called from any thread, and pendingLock guards the pending arrays.
	 */
	protected void setPositionAndOrientation(float[] data)
	{
		synchronized(pendingLock) {
			if (pendingPosition==null) {
				pendingPosition = new float[2];
			}
			if (pendingOrientation==null) {
				pendingOrientation = new float[2];
			}
			pendingPosition[0] = data[0];
			pendingPosition[1] = data[1];
			pendingOrientation[0] = data[2];
			pendingOrientation[1] = data[3];
			// The message is sent while the lock is held. Several queued messages 2 collapse,
			// because updateOrientation removes them and reads only the newest values.
			host.getDispatcher().sendEmptyMessage(this,2);
		}
	}
	
	
	/**
	 * 動作を停止する.
	 */
	public void stop()
	{
		if (running) {
			running = false;
			previewing = false;
			previewReady = false;
			profileSet = false;
			requestFlags = 0;
			previewState = 0;
			recordState = 0;
			recordError = 0;
			
			if (recordSession!=null) {
				// The session is finished and closed before the recorder and camera are released,
				// since stopSession still reads currentPosition and currentOrientation.
				stopSession();
				recordSession.close();
			}
			if (mediaRecorder!=null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			if (camera!=null) {
				camera.release();
				camera = null;
			}
			
			previewView.setRotation(0);
			errorText.setVisibility(View.GONE);
			
			metadataFile = null;
			videoFile = null;
			recordSession = null;
			
			storageDir = null;
			outputDir = null;
			clock = null;
			fileNameStem = null;
			pendingProfile = null;
			activeProfile = null;
			limit = 0;
			pendingPosition = null;
			pendingOrientation = null;
			currentPosition = null;
			currentOrientation = null;
			lastPosition = null;
			lastOrientation = null;
			
			WindowManager manager = (WindowManager )context.getSystemService(Context.WINDOW_SERVICE);
			// The window and the preview listener are removed. Host registration is removed last,
			// so no more dispatcher messages arrive.
			manager.removeView(windowContainer);
			previewView.removePreviewListener(previewCallback);
			
			host.removeListener(this);
		}
	}
	
	protected void detachFrom(ViewGroup parent)
	{
		// Does nothing unless parent is the current attachment.
		if (attachedParent==parent) {
			ViewParent oldParent = overlay.getParent();
			if (oldParent!=null) {
				if (oldParent instanceof ViewGroup) {
					((ViewGroup )oldParent).removeView(overlay);
				}
			}
			attachedParent = null;
			// Zeroed targets make updateWindowLayout shrink the window back to one pixel at
			// (-1,-1).
			targetX = 0;
			targetY = 0;
			targetWidth = 0;
			targetHeight = 0;
			updateWindowLayout();
		}
	}
	
	public void removeListener(RecorderListener listener)
	{
		synchronized(listeners) {
			// removeAll drops every entry equal to the listener.
			if (listeners.contains(listener)) {
				listeners.removeAll(listener);
			}
		}
	}
	
	protected void updateOrientation()
	{
		int index;
		boolean changed;
		float lastRoll;
		
		if (running) {
			// The old roll is read before the copy, so a roll change can be detected below.
			lastRoll = (currentOrientation!=null ? currentOrientation[1] : 0.0f );
			synchronized(pendingLock) {
				// Queued messages 2 are dropped because this pass already takes the newest pending
				// values. pendingPosition is non-null here, since message 2 is only sent after it
				// is filled.
				host.getDispatcher().removeMessages(this,2);
				if (currentPosition==null) {
					currentPosition = new float[2];
				}
				if (currentOrientation==null) {
					currentOrientation = new float[2];
				}
				currentPosition[0] = pendingPosition[0];
				currentPosition[1] = pendingPosition[1];
				currentOrientation[0] = pendingOrientation[0];
				currentOrientation[1] = pendingOrientation[1];
			}
			changed = false;
			// Exact float comparison, so any change at all counts as a change.
			if (lastPosition==null||lastPosition[0]!=currentPosition[0]||lastPosition[1]!=currentPosition[1]) {
				if (lastPosition==null) {
					lastPosition = new float[2];
				}
				lastPosition[0] = currentPosition[0];
				lastPosition[1] = currentPosition[1];
				changed = true;
			}
			if (lastOrientation==null||lastOrientation[0]!=currentOrientation[0]||lastOrientation[1]!=currentOrientation[1]) {
				if (lastOrientation==null) {
					lastOrientation = new float[2];
				}
				lastOrientation[0] = currentOrientation[0];
				lastOrientation[1] = currentOrientation[1];
				changed = true;
			}
			// Listeners receive the orientation before the position, and only when either changed.
			if (changed) {
				synchronized(listeners) {
					for(index=0;index<listeners.size();index++) {
						((RecorderListener )listeners.get(index)).onOrientationChanged(lastOrientation,lastPosition);
					}
				}
			}
			// The camera display and the preview view rotate only when the roll changed, the
			// camera is open and the API level is 14 or higher.
			if (lastRoll!=currentOrientation[1]&&camera!=null) {
				if (AndroidVersion.sdkInt>=14) {
					try {
						camera.setDisplayOrientation((int )currentOrientation[1]);
						previewView.setRotation((int )(currentOrientation[1] / 90.0f));
					}
					catch(RuntimeException e) {}
				}
			}
			// The first sample after start unblocks processState, which needs currentOrientation
			// before it opens the camera.
			if (!previewReady) {
				previewReady = true;
				host.getDispatcher().removeMessages(this,1);
				Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
	}
	
	public void startPreviewView()
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.startPreviewView");
		// Calls that do not change previewing are ignored.
		if (running&&!previewing) {
			previewing = true;
			host.getDispatcher().removeMessages(this,1);
			Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
	}
	
	public void stopPreviewView()
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.stopPreviewView");
		if (running&&previewing) {
			previewing = false;
			host.getDispatcher().removeMessages(this,1);
			Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
	}
	
	public void startPreview()
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.startPreview");
		if (running) {
			// Bit 1 asks for a preview. Clearing it in stopPreview does not stop a preview while
			// bit 2 is still set.
			requestFlags |= 1;
			host.getDispatcher().removeMessages(this,1);
			Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
	}
	
	public void stopPreview()
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.stopPreview");
		if (running) {
			// The preview is closed only by the branch where neither bit is set, so an active
			// record request keeps the camera open.
			requestFlags &= ~1;
			host.getDispatcher().removeMessages(this,1);
			Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
	}
	
	public void stopRecord()
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.stopRecord");
		if (running) {
			// Clearing bit 2 makes the next pass take the normal stop branch if recording, or
			// clear recordState 9.
			requestFlags &= ~2;
			host.getDispatcher().removeMessages(this,1);
			Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
	}
	
	
	
	protected void updateWindowLayout()
	{
		WindowManager manager = (WindowManager )context.getSystemService(Context.WINDOW_SERVICE);
		windowParams.x = -1;
		windowParams.y = -1;
		windowParams.width = 1;
		windowParams.height = 1;
		// The window follows the target only when both the surface and the target have positive
		// sizes. A target (100,200) with origin (0,50) gives x=100, y=150.
		if (surfaceWidth>0&&surfaceHeight>0&&targetWidth>0&&targetHeight>0) {
			windowParams.x = targetX - originX;
			windowParams.y = targetY - originY;
			windowParams.width = targetWidth;
			windowParams.height = targetHeight;
		}
		manager.updateViewLayout(windowContainer,windowParams);
		// The preview view gets the same rectangle the window was given.
		previewView.setContentRect(windowParams.x,windowParams.y,windowParams.width,windowParams.height);
	}
	
	
	protected void processState()
	{
		int index;
		boolean error;
		String powerMode;
		Camera.Parameters parameters;
		List<String> list;
		File metaFile;
		File videoOut;
		RecordFile recordFile;
		long timestamp;
		long elapsed;
		Message update;
		
		// Starting the preview needs a request, a shown view (previewing), at least one
		// orientation sample (previewReady, which also guarantees currentOrientation), and at least
		// one setProfile since start. previewState 0 means no camera is held.
		if (((requestFlags&3)!=0)&&running&&previewing&&previewReady&&profileSet&&previewState==0) {
			if (BaseApplication.debugLogging) Log.d("Debug","Recorder.loop.startPreview");
			// Capabilities are loaded before Camera.open, because that method opens and releases
			// the camera itself.
			loadCapabilities(context);
			// A newer profile replaces the active one. Without one, the profile from the previous
			// preview is reused.
			if (pendingProfile!=null) {
				activeProfile = new RecordProfile(pendingProfile);
				pendingProfile = null;
			}
			previewView.setViewSize(activeProfile.frameWidth,activeProfile.frameHeight);
			error = false;
			try {
				camera = Camera.open();
				parameters = camera.getParameters();
				try {
					// An unsupported preview size is ignored, and the camera keeps its own size.
					parameters.setPreviewSize(activeProfile.frameWidth,activeProfile.frameHeight);
				}
				catch(Exception e) {}
				list = parameters.getSupportedFocusModes();
				if (list!=null) {
					// Focus preference is infinity, then fixed, then EDOF. If none is listed, the
					// focus mode stays unchanged.
					if (list.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
					}
					else if (list.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
					}
					else if (list.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
					}
				}
				// The vendor low-power key is set only when the camera reports "true" for it,
				// ignoring case.
				powerMode = parameters.get("power-mode-supported");
				if (powerMode!=null&&powerMode.compareToIgnoreCase("true")==0) {
					parameters.set("power-mode","Low_Power");
				}
				camera.setParameters(parameters);
				if (AndroidVersion.sdkInt>=14) {
					try {
						camera.setDisplayOrientation((int )currentOrientation[1]);
						// currentOrientation[1] is a roll in degrees, and the view takes quarter
						// turns: 270 gives 3.
						previewView.setRotation((int )(currentOrientation[1] / 90.0f));
					}
					catch(RuntimeException e) {}
				}
				previewView.setCamera(camera);
				camera.startPreview();
			}
			catch(RuntimeException e) {
				error = true;
			}
			catch(IOException e) {
				error = true;
			}
			// On failure the camera is released, previewState becomes 9 and the error text is
			// shown. A record request then fails with error 11 instead of retrying the camera.
			if (error) {
				if (camera!=null) {
					camera.stopPreview();
					try {
						previewView.setCamera(null);
					}
					catch(IOException e) {}
					camera.release();
					camera = null;
				}
				previewView.setRotation(0);
				previewState = 9;
				errorText.setVisibility(View.VISIBLE);
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
			else {
				previewState = 1;
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
		else if (((requestFlags&2)!=0)&&running&&previewing&&previewReady&&profileSet&&previewState!=0&&recordState==0) {
			if (BaseApplication.debugLogging) Log.d("Debug","Recorder.loop.startRecord");
			// If the camera is unavailable, recording is marked unavailable (9) and listeners get
			// error 11.
			if (previewState==9) {
				recordState = 9;
				synchronized(listeners) {
					for(index=0;index<listeners.size();index++) {
						((RecorderListener )listeners.get(index)).onRecordError(11,false);
					}
				}
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
			else {
				metaFile = null;
				videoOut = null;
				recordFile = null;
				if (outputDir!=null) {
					metaFile = new File(outputDir,fileNameStem + ".jwoc");
					// A path that already exists as a directory cannot be used. The record attempt
					// then fails with error 12.
					if (metaFile!=null&&metaFile.exists()&&metaFile.isDirectory()) {
						metaFile = null;
					}
					videoOut = new File(outputDir,fileNameStem + ".mp4");
					if (videoOut!=null&&videoOut.exists()&&videoOut.isDirectory()) {
						videoOut = null;
					}
				}
				// The metadata session file is created only when both paths are usable.
				if (metaFile!=null&&videoOut!=null) {
					recordFile = RecordFile.create(metaFile,clock);
				}
				if (metaFile==null||videoOut==null||recordFile==null) {
					recordState = 9;
					synchronized(listeners) {
						for(index=0;index<listeners.size();index++) {
							((RecorderListener )listeners.get(index)).onRecordError(12,false);
						}
					}
					host.getDispatcher().removeMessages(this,1);
					update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
					host.getDispatcher().sendMessage(this,update);
				}
				else {
					metadataFile = metaFile;
					videoFile = videoOut;
					recordSession = recordFile;
					
					// The Camera API needs the preview stopped and the camera unlocked before
					// MediaRecorder can take it over.
					camera.stopPreview();
					camera.unlock();
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setOnErrorListener(this);
					mediaRecorder.setOnInfoListener(this);
					mediaRecorder.setCamera(camera);
					// MediaRecorder requires this order: source, then output format, then encoder,
					// size and bit rate, then output file, all before prepare().
					mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mediaRecorder.setVideoEncoder(activeProfile.codec);
					mediaRecorder.setVideoSize(activeProfile.frameWidth,activeProfile.frameHeight);
					mediaRecorder.setVideoEncodingBitRate(activeProfile.bitrate);
					mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
					// The preview view gets the recorder so it can show the preview while
					// recording.
					previewView.setMediaRecorder(mediaRecorder);
					
					error = false;
					try {
						mediaRecorder.prepare();
						mediaRecorder.start();
					}
					catch(IllegalStateException e) {
						error = true;
					}
					catch(IOException e) {
						error = true;
					}
					catch(RuntimeException e) {
						error = true;
					}
					if (error) {
						// On failure, both output files are deleted and listeners get error 12.
						recordFile.close();
						previewView.setMediaRecorder(null);
						mediaRecorder.setOnErrorListener(null);
						mediaRecorder.setOnInfoListener(null);
						mediaRecorder.release();
						mediaRecorder = null;
						try {
							metadataFile.delete();
						}
						catch(SecurityException e) {}
						try {
							videoFile.delete();
						}
						catch(SecurityException e) {}
						metadataFile = null;
						videoFile = null;
						recordSession = null;
						recordState = 9;
						synchronized(listeners) {
							for(index=0;index<listeners.size();index++) {
								((RecorderListener )listeners.get(index)).onRecordError(12,false);
							}
						}
						// reconnect takes the camera back from MediaRecorder so the preview can
						// restart. recordState stays 9 until the record request is withdrawn.
						error = false;
						try {
							camera.reconnect();
							camera.startPreview();
						}
						catch(IOException e) {
							error = true;
						}
						// If the camera cannot be reclaimed, it is released and previewState
						// returns to 0, so the next pass reopens it when still requested.
						if (error) {
							camera.stopPreview();
							try {
								previewView.setCamera(null);
							}
							catch(IOException e) {}
							camera.release();
							camera = null;
							previewView.setRotation(0);
							previewState = 0;
							errorText.setVisibility(View.GONE);
							host.getDispatcher().removeMessages(this,1);
							update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
							host.getDispatcher().sendMessage(this,update);
						}
						else {
							host.getDispatcher().removeMessages(this,1);
							update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
							host.getDispatcher().sendMessage(this,update);
						}
					}
					else {
						// The packed UTC time and elapsedRealtime are taken together, and
						// listeners and the session get the same pair.
						timestamp = TimeStamp.forUtc().toPacked();
						elapsed = SystemClock.elapsedRealtime();
						if (lastPosition==null) {
							lastPosition = new float[2];
						}
						// The last arrays are loaded with the current values, so listeners get the
						// start values and the next updateOrientation compares against them.
						lastPosition[0] = currentPosition[0];
						lastPosition[1] = currentPosition[1];
						if (lastOrientation==null) {
							lastOrientation = new float[2];
						}
						lastOrientation[0] = currentOrientation[0];
						lastOrientation[1] = currentOrientation[1];
						synchronized(listeners) {
							for(index=0;index<listeners.size();index++) {
								((RecorderListener )listeners.get(index)).onRecordStarted(lastOrientation,lastPosition,timestamp,elapsed);
							}
						}
						recordState = 1;
						recordError = 0;
						// The session begins once recordState is 1, so a failed begin sets its error.
						monitorRecording(timestamp,elapsed);
						host.getDispatcher().removeMessages(this,1);
						update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
						host.getDispatcher().sendMessage(this,update);
					}
				}
			}
		}
		else if (recordState==1&&recordError!=0) {
			if (BaseApplication.debugLogging) Log.d("Debug","Recorder.loop.errorRecord");
			boolean haveOtherError;
			// Errors 42 and 43 come from onInfo when the recorder hits its own duration or size
			// limit; these report haveOtherError as true.
			haveOtherError = (recordError==42||recordError==43);
			// finishRecord cancels the monitors and ends the session with the error before the
			// session is closed.
			finishRecord(recordError,haveOtherError);
			recordSession.close();
			previewView.setMediaRecorder(null);
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setOnInfoListener(null);
			mediaRecorder.release();
			mediaRecorder = null;
			metadataFile = null;
			videoFile = null;
			recordSession = null;
			// recordState 9 blocks further record attempts until stopRecord clears bit 2.
			// Listeners hear the error only after the recorder is released.
			recordState = 9;
			synchronized(listeners) {
				for(index=0;index<listeners.size();index++) {
					((RecorderListener )listeners.get(index)).onRecordError(recordError,haveOtherError);
				}
			}
			error = false;
			try {
				camera.reconnect();
				camera.startPreview();
			}
			catch(IOException e) {
				error = true;
			}
			if (error) {
				camera.stopPreview();
				try {
					previewView.setCamera(null);
				}
				catch(IOException e) {}
				camera.release();
				camera = null;
				previewView.setRotation(0);
				previewState = 0;
				errorText.setVisibility(View.GONE);
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
			else {
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
		else if ((requestFlags&2)==0&&recordState==1) {
			if (BaseApplication.debugLogging) Log.d("Debug","Recorder.loop.stopRecord");
			stopSession();
			recordSession.close();
			try {
				mediaRecorder.stop();
				// reset returns the recorder to its idle state before release.
				mediaRecorder.reset();
			}
			// stop throws a plain RuntimeException when no frame was recorded yet.
			catch(RuntimeException e) {}
			previewView.setMediaRecorder(null);
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setOnInfoListener(null);
			mediaRecorder.release();
			mediaRecorder = null;
			metadataFile = null;
			videoFile = null;
			recordSession = null;
			// Back to 0, so a new startRecord can run without clearing anything else.
			recordState = 0;
			recordError = 0;
			error = false;
			try {
				camera.reconnect();
				camera.startPreview();
			}
			catch(IOException e) {
				error = true;
			}
			if (error) {
				camera.stopPreview();
				try {
					previewView.setCamera(null);
				}
				catch(IOException e) {}
				camera.release();
				camera = null;
				previewView.setRotation(0);
				previewState = 0;
				errorText.setVisibility(View.GONE);
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
			else {
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
		else if ((requestFlags&2)==0&&recordState==9) {
			recordState = 0;
			recordError = 0;
			host.getDispatcher().removeMessages(this,1);
			update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
			host.getDispatcher().sendMessage(this,update);
		}
		else if ((requestFlags&3)==0||(requestFlags&3)==1&&pendingProfile!=null) {
			if (previewState==1) {
				if (BaseApplication.debugLogging) Log.d("Debug","Recorder.loop.stopPreview");
				camera.stopPreview();
				try {
					previewView.setCamera(null);
				}
				catch(IOException e) {}
				camera.release();
				camera = null;
				previewView.setRotation(0);
				previewState = 0;
				errorText.setVisibility(View.GONE);
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
			else if (previewState==9) {
				previewState = 0;
				errorText.setVisibility(View.GONE);
				host.getDispatcher().removeMessages(this,1);
				update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
	}
	
	protected void stopSession()
	{
		// Final position and orientation go into the session before it stops.
		recordSession.setValues(currentPosition[0],currentPosition[1],currentOrientation[0],currentOrientation[1]);
		if (!recordSession.stopRecording()) {
			// Failure becomes error 21, or 22 with no free space, only while recording without an
			// earlier error. When called from stop, recordState is already 0, so nothing is set.
			if (recordState==1&&recordError==0) {
				recordError = 21;
				if (storageDir!=null&&storageDir.exists()&&storageDir.isDirectory()&&storageDir.getFreeSpace()<=0) {
					recordError = 22;
				}
				host.getDispatcher().removeMessages(this,1);
				Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
		// Both monitors end together with the session.
		host.getDispatcher().removeMessages(this,3);
		host.getDispatcher().removeMessages(this,4);
	}
	
	
	
	//----------------------------------------------------
	// monitor recorded time / disk usage
	//----------------------------------------------------
	
	
	protected void checkDuration()
	{
		long delay;
		Message update;
		
		// Queued checks are dropped, so only the rescheduled one below remains.
		host.getDispatcher().removeMessages(this,3);
		recordSession.setValues(currentPosition[0],currentPosition[1],currentOrientation[0],currentOrientation[1]);
		// A positive delay schedules the next check after that many milliseconds. Zero ends
		// polling without an error, and a negative value raises error 21, or 22 with no free
		// space.
		delay = recordSession.nextTickDelay();
		if (delay!=0) {
			if (delay>0) {
				host.getDispatcher().sendEmptyMessageDelayed(this,3,delay);
			}
			else {
				if (recordState==1&&recordError==0) {
					recordError = 21;
					if (storageDir!=null&&storageDir.exists()&&storageDir.isDirectory()&&storageDir.getFreeSpace()<=0) {
						recordError = 22;
					}
					host.getDispatcher().removeMessages(this,1);
					update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
					host.getDispatcher().sendMessage(this,update);
				}
			}
		}
	}
	
	protected void checkDiskLimit()
	{
		long time;
		long size;
		long videoSize;
		long expect;
		Message update;
		
		// Queued checks are removed, so there is only one monitor chain at a time.
		host.getDispatcher().removeMessages(this,4);
		time = SystemClock.elapsedRealtime();
		// A limit of 0 (no limit, as the settings and the service take it) or below disables the
		// size check, but the monitor keeps polling once a second.
		if (limit<=0) {
			host.getDispatcher().sendEmptyMessageDelayed(this,4,1000);
		}
		else {
			size = 0;
			videoSize = 0;
			// Both files count toward the limit, while only the video size drives the growth
			// estimate.
			if (metadataFile!=null) {
				size += metadataFile.length();
			}
			if (videoFile!=null) {
				videoSize = videoFile.length();
				size += videoSize;
			}
			// The margin is 512 plus about 200 ms of video growth, at least 1024 bytes. 10,000,000
			// video bytes over 50,000 ms give 200 bytes/ms, so the margin is 40,512.
			expect = 512;
			if (recordSession.startTime>=0&&time>recordSession.startTime) {
				expect += ((double )videoSize / (time - recordSession.startTime))*200;
			}
			if (expect<1024) {
				expect = 1024;
			}
			// limit is in GiB, so the remaining room is limit*2^30 minus bytes written.
			if (limit*1024L*1024L*1024L-size<expect) {
				if (recordState==1&&recordError==0) {
					recordError = 22;
					host.getDispatcher().removeMessages(this,1);
					update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
					host.getDispatcher().sendMessage(this,update);
				}
			}
			else {
				// When room remains, the check repeats every 200 ms.
				host.getDispatcher().sendEmptyMessageDelayed(this,4,200);
			}
		}
	}

	@Override
	public void onError(MediaRecorder media,int what,int extra)
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.onError");
		
		// Only the first error during an active recording is kept; later callbacks are ignored.
		if (recordState==1&&recordError==0) {
			switch(what) {
			// A media server death becomes 32. Any other error becomes 22 if the storage directory
			// has no free space, else 31.
			case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
				recordError = 32;
				break;
			default:
				if (storageDir!=null&&storageDir.exists()&&storageDir.isDirectory()&&storageDir.getFreeSpace()<=0) {
					recordError = 22;
				}
				else {
					recordError = 31;
				}
				break;
			}
			if (recordError!=0) {
				// Teardown is left to the next processState pass on the dispatcher, not done
				// inside the callback.
				host.getDispatcher().removeMessages(this,1);
				Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder media,int what,int extra)
	{
		if (BaseApplication.debugLogging) Log.d("Debug","Recorder.onInfo");
		
		if (recordState==1&&recordError==0) {
			// Only the max-duration and max-filesize notices become errors. Other info codes leave
			// recordError at 0 and post nothing.
			switch(what) {
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
				recordError = 42;
				break;
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				recordError = 43;
				break;
			}
			if (recordError!=0) {
				host.getDispatcher().removeMessages(this,1);
				Message update = host.getDispatcher().obtainMessage(1,SystemClock.elapsedRealtime());
				host.getDispatcher().sendMessage(this,update);
			}
		}
	}
	
}
