/*
 * Preview backend built on a SurfaceView that fills the parent until layoutPreview shrinks it to
 * the camera's aspect ratio. It holds at most one camera and one recorder at a time, and passes
 * the surface holder to them only while a surface exists. The holder arrives and leaves through
 * the SurfaceHolder callbacks. These callbacks notify every PreviewSurfaceListener in the shared
 * list while holding a lock on that list.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.codec.GrowableArray;

public class SurfacePreviewBackend extends PreviewBackend implements SurfaceHolder.Callback {

	//プレビュー表示のためのSurfaceView
	protected SurfaceView surfaceView = null;
	
	//カメラ
	protected Camera camera = null;
	
	//録画インスタンス
	protected MediaRecorder recorder = null;
	
	//プレビュー表示にのためのSurfaceHolder
	protected SurfaceHolder surfaceHolder = null;

	//コンストラクタ
	protected SurfacePreviewBackend(GrowableArray listeners, Context context, ViewGroup parent) {
		
		super(listeners, context, parent);
		
		//画面表示を作成
		surfaceView = new SurfaceView(context);

		//プレビュー表示コンポーネントのコンフィグ
		parent.addView(surfaceView, 0);
		SurfaceHolder holder = surfaceView.getHolder();
		// Before API 11 the holder must be set to the push-buffer type for camera preview.
		if( AndroidVersion.sdkInt < 11 ) new SurfaceTypeSetter(this).setPushBuffersType(holder);
		holder.addCallback(this);
		FrameLayout.LayoutParams tlp = (FrameLayout.LayoutParams)(surfaceView.getLayoutParams());
		tlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		tlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		tlp.gravity = Gravity.CENTER;
		surfaceView.setLayoutParams(tlp);
		
		//初期化
		camera = null;
		recorder = null;
		surfaceHolder = null;
	}
	
	//レイアウトの更新
	@Override
	protected void layoutPreview(
		int contentLeft, int contentTop, int contentWidth, int contentHeight,
		int viewWidth, int viewHeight, int rotation ) {

		//カメラサイズを調整
		int myCameraWidth = viewWidth;
		int myCameraHeight = viewHeight;
		// An odd rotation swaps the view width and height before the aspect comparison.
		if( rotation % 2 != 0 ) {
			myCameraWidth = viewHeight;
			myCameraHeight = viewWidth;
		}

		//カメラプレビューのサイズを調整
		int myPreviewWidth = contentWidth;
		int myPreviewHeight = contentHeight;
		// Fits the camera aspect inside the content by cross-multiplying. Content 1000x600 with
		// camera 640x480 gives 480000 >= 384000, so height stays 600 and width becomes 600*640/480
		// = 800. The camera dimensions are divisors and must be nonzero.
		if( contentWidth * myCameraHeight >= contentHeight * myCameraWidth ) {
			myPreviewWidth = contentHeight * myCameraWidth / myCameraHeight;
			myPreviewHeight = contentHeight;
		}
		else {
			myPreviewWidth = contentWidth;
			myPreviewHeight = contentWidth * myCameraHeight / myCameraWidth;
		}

		//プレビュー用の画面を調整
		FrameLayout.LayoutParams tlp = (FrameLayout.LayoutParams)(surfaceView.getLayoutParams());
		// setLayoutParams is called only on an actual change, which avoids a re-layout on every
		// call.
		if( tlp.width != myPreviewWidth || tlp.height != myPreviewHeight ||
			tlp.gravity != Gravity.CENTER ) {
			tlp.width = myPreviewWidth;
			tlp.height = myPreviewHeight;
			tlp.gravity = Gravity.CENTER;
			surfaceView.setLayoutParams(tlp);
		}
	}
	
	//カメラを設定
	@Override
	protected void attachCamera(Camera cam) throws IOException {
		// A second camera is ignored while one is attached; if no surface exists yet, the preview
		// display is left unset here.
		if( camera == null ) {
			camera = cam;
			if( surfaceHolder != null ) camera.setPreviewDisplay(surfaceHolder);
		}
	}

	//録画インスタンスを設定
	@Override
	protected void attachRecorder(MediaRecorder recorder) {
		if( this.recorder == null ) {
			this.recorder = recorder;
			if( surfaceHolder != null ) this.recorder.setPreviewDisplay(surfaceHolder.getSurface());
		}
	}
	
	//カメラの接続解除
	@Override
	protected void detachCamera(Camera cam) {
		// Only the attached instance is detached; an IOException from clearing the display is
		// ignored.
		if( camera == cam ) {
			if( surfaceHolder != null ) {
				try {
					camera.setPreviewDisplay(null);
				} catch (IOException e) {
				}
			}
			camera = null;
		}
	}

	//録画インスタンスの接続解除
	@Override
	protected void detachRecorder(MediaRecorder recorder) {
		if( this.recorder == recorder ) {
			if( surfaceHolder != null ) this.recorder.setPreviewDisplay(null);
			this.recorder = null;
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if( BaseApplication.debugLogging ) Log.d("Debug", "Recorder.PreviewView.surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		if( BaseApplication.debugLogging ) Log.d("Debug", "Recorder.PreviewView.surfaceCreated");
		
		//Surfaceを保存
		if( surfaceHolder == null ) {
			surfaceHolder = holder;
			
			//リスナーに通知
			synchronized (listeners) {
				for( int i = 0; i < listeners.size(); i++ ) {
					PreviewSurfaceListener listener = (PreviewSurfaceListener)listeners.get(i);
					listener.onSurfaceCreated();
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		if( BaseApplication.debugLogging ) Log.d("Debug", "Recorder.PreviewView.surfaceDestroyed");

		//Surfaceを削除
		if( surfaceHolder == holder ) {
			
			//リスナーに通知
			synchronized (listeners) {
				for( int i = 0; i < listeners.size(); i++ ) {
					PreviewSurfaceListener listener = (PreviewSurfaceListener)listeners.get(i);
					listener.onSurfaceDestroyed();
				}
			}

			surfaceHolder = null;
		}
	}

}
