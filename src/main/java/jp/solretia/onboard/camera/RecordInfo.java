package jp.solretia.onboard.camera;

import java.io.File;

/**
 * One record entry held for a service. Fields are package-private and set directly by code in this
 * package.
 */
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
	 *	一連の記録のカウンター番号
	 */
	int	count;
	/**
	 *	開始時刻(ms)
	 */
	long startTime;
	/**
	 *	終了時刻(ms)
	 */
	long endTime;
	/**
	 * 録画時間
	 */
	long duration;
	/**
	 *	ファイルサイズ
	 */
	long fileSize;
	/**
	 *	動画ファイル
	 */
	File file;
	/**
	 *	サムネイルファイル
	 */
	File thumbFile;
	/**
	 *	ロックフラグ
	 */
	boolean locked;
}
