/*
 * Mutable, package-visible description of one recording, held for an AbstractCameraService; its
 * fields are read and written directly, with no accessors or checks.
 */
package jp.solretia.onboard.camera;

import java.io.File;

public class RecordInfo {
	final AbstractCameraService owner;
	protected RecordInfo(AbstractCameraService owner) {
		this.owner = owner;
	}
	//Fields:
	/**
	 *	録画中
	 */
	boolean recording;
	/**
	 *	タイトル
	 */
	String title;
	/**
	 *	状態またはエラーコード (コントロールデータのヘッダの値)
	 */
	int	errorCode;
	/**
	 *	開始時刻(yyyyMMddHHmmssSSS)
	 */
	long startTime;
	/**
	 *	記録時間(ms)、記録中は記録を開始したelapsedRealtime
	 */
	long duration;
	/**
	 *	ビデオデータの容量
	 */
	long videoFileSize;
	/**
	 *	コントロールデータの容量
	 */
	long controlFileSize;
	/**
	 *	コントロールデータ(.jwoc)
	 */
	File controlFile;
	/**
	 *	ビデオデータ(.mp4)
	 */
	File videoFile;
	/**
	 *	記録継続フラグ
	 */
	boolean continued;
}
