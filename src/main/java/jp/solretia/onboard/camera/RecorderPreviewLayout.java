/*
 * FrameLayout that owns a preview backend and tracks the geometry the backend needs. Each setter
 * stores a changed value and then asks the backend to lay out again with all seven values. That
 * relayout happens only once the content size and the view size are both positive. Camera and
 * MediaRecorder are handed to the backend by detaching the old one before attaching the new one.
 * The listener array is shared with the backend and guarded by synchronizing on it.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import jp.solretia.common.codec.GrowableArray;

/**
 * FrameLayout that holds the preview surface. It tracks the content rect, parent size and
 * rotation, and re-lays out the backend only when all four sizes are positive.
 */
public class RecorderPreviewLayout extends FrameLayout {
	
	//プレビュー表示のリスナー
	protected GrowableArray listeners = new GrowableArray(PreviewSurfaceListener.class);
	
	//プレビューの表示のバックエンド
	protected PreviewBackend backend = null;

	//カメラ
	protected Camera camera = null;
	
	//録画インスタンス
	protected MediaRecorder recorder = null;
	
	//カメラの座標
	protected int contentLeft = 0;
	protected int contentTop = 0;
	protected int contentWidth = 0;
	protected int contentHeight = 0;
	
	//親ビューの座標
	protected int viewWidth = 0;
	protected int viewHeight = 0;

	//回転方向
	protected int rotation = 0;
	
	//コンストラクタ
	protected RecorderPreviewLayout(Context context) {
		
		super(context);

		//初期化		
		listeners.clear();
		// The backend shares this listener array, so listeners added later still get surface
		// events. It also inserts its surface view as child 0.
		backend = new SurfacePreviewBackend(listeners, context, this);
		camera = null;
		recorder = null;

		// All sizes start at 0, so no layout runs until both setContentRect and setViewSize have
		// supplied positive sizes.
		contentLeft = 0;
		contentTop = 0;
		contentWidth = 0;
		contentHeight = 0;

		viewWidth = 0;
		viewHeight = 0;

		rotation = 0;

	}

	//親ビューのサイズ変更
	protected void setViewSize(int newWidth, int newHeight) {
		// Calls with the same size return without doing any work or relayout.
		if( viewWidth != newWidth || viewHeight != newHeight ) {

			//親ビューのサイズを更新
			viewWidth = newWidth;
			viewHeight = newHeight;
			
			//画面レイアウト修正
			if( contentWidth > 0 && contentHeight > 0 && viewWidth > 0 && viewHeight > 0 ) {
				// For example, a view of 1080x1920 with content 0,0,640x480 at rotation 0 calls
				// layoutPreview(0,0,640,480,1080,1920,0); while contentWidth is still 0, nothing
				// is laid out.
				backend.layoutPreview(
					contentLeft, contentTop, contentWidth, contentHeight,
					viewWidth, viewHeight, rotation );
			}

		}
	}


	//画面サイズ変更
	protected void setContentRect(int newLeft, int newTop, int newWidth, int newHeight) {
		// All four values are compared, so moving the rectangle without resizing it also triggers
		// a relayout.
		if( contentLeft != newLeft || contentTop != newTop ||
			contentWidth != newWidth || contentHeight != newHeight ) {
			
			//コンテントのサイズを更新
			contentLeft = newLeft;
			contentTop = newTop;
			contentWidth = newWidth;
			contentHeight = newHeight;
			
			//親ビューのレイアウト依存部分を再描画
			for( int i = 0; i < this.getChildCount(); i++ ) {
				View child = this.getChildAt(i);
				android.view.ViewGroup.LayoutParams params = child.getLayoutParams();
				// Setting each child's own params again requests a new layout for that child, so
				// views that depend on the content rect are measured again.
				child.setLayoutParams(params);
			}
			
			//画面レイアウト修正
			if( contentWidth > 0 && contentHeight > 0 && viewWidth > 0 && viewHeight > 0 ) {
				backend.layoutPreview(
					contentLeft, contentTop, contentWidth, contentHeight,
					viewWidth, viewHeight, rotation );
			}
		}
	}

	
	//プレビュー表示のためのリスナーを削除
	public void removePreviewListener(PreviewSurfaceListener listener) {
		// Locks the same array as setOnPreviewListener, so additions and removals never
		// interleave.
		synchronized (listeners) {
			// removeAll drops every copy, although registration never adds a listener twice.
			if( listeners.contains(listener) ) listeners.removeAll(listener);
		}
	}
	
	//カメラを設定
	protected void setCamera(Camera cam) throws IOException {

		//バックエンドに通知
		if( camera != null ) backend.detachCamera(camera);
		// The old camera is detached before the field changes, and null only detaches. If
		// attachCamera throws IOException, the field already holds the new camera.
		camera = cam;
		if( camera != null ) backend.attachCamera(camera);
	}

	//録画インスタンスを設定
	protected void setMediaRecorder(MediaRecorder recorder) {

		//バックエンドに通知
		if( this.recorder != null ) backend.detachRecorder(this.recorder);
		// Same order as setCamera: detach the old recorder, store the new one, then attach it;
		// null only detaches.
		this.recorder = recorder;
		if( this.recorder != null ) backend.attachRecorder(this.recorder);
	}

	//プレビュー表示の準備ができた時に実行するリスナーの登録
	public void setOnPreviewListener(PreviewSurfaceListener listener) {

		//リスナーを登録
		synchronized (listeners) {
			// A duplicate entry would get each surface event twice.
			if( !listeners.contains(listener) ) {
				listeners.add(listener);
			}
		}
	}

	// 画面回転の変更
	protected void setRotation(int newRotation) {
		
		// If any size is still zero, the new rotation is only stored, and the next layout that
		// does run uses it.
		if( rotation != newRotation ) {
			
			//回転方向の変更
			rotation = newRotation;
			
			//画面レイアウト修正
			if( contentWidth > 0 && contentHeight > 0 && viewWidth > 0 && viewHeight > 0 ) {
				backend.layoutPreview(
					contentLeft, contentTop, contentWidth, contentHeight,
					viewWidth, viewHeight, rotation );
			}

		}
	}
	
}
