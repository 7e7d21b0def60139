/*
 * Abstract base for the view that shows the camera preview. It keeps the listener list and the
 * context for subclasses. It declares what a backend must supply: sizing the preview to the
 * content area and rotation, and attaching or detaching a Camera and a MediaRecorder.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.ViewGroup;

import java.io.IOException;

import jp.solretia.common.codec.GrowableArray;

//===========================================================================================
//プレビュー表示のバックエンド
//===========================================================================================

public abstract class PreviewBackend {
	
	//プレビュー表示のリスナー
	protected GrowableArray listeners = null;

	//コンテキスト
	protected Context context = null;

	/**
	 * The parent view group is not stored here; subclasses use it to place their own view.
	 */
	protected PreviewBackend(GrowableArray listeners, Context context, ViewGroup parent) {
		this.listeners = listeners;
		this.context = context;
	}
	
	//カメラプレビューのサイズとコントロールビューに合わせてレイアウトを更新する
	protected abstract void layoutPreview(
		int contentLeft, int contentTop, int contentWidth, int contentHeight,
		int viewWidth, int viewHeight, int rotation );
	
	//カメラを設定
	protected abstract void attachCamera(Camera cam) throws IOException;

	//録画インスタンスを設定
	protected abstract void attachRecorder(MediaRecorder recorder);
	
	//カメラの接続解除
	protected abstract void detachCamera(Camera cam);

	//録画インスタンスの接続解除
	protected abstract void detachRecorder(MediaRecorder recorder);
	
}
