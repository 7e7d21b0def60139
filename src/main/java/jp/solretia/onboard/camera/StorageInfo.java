/*
 * Parcelable description of one storage volume: its path, label, total and free bytes, and whether
 * it is writable and removable. listStorages builds one entry per volume reported by
 * StorageDirectory.enumerate. For any volume reported as writable, it confirms this by creating a
 * temporary file there. writeToParcel and the Parcel constructor exchange the six fields in one
 * fixed order.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;

import jp.solretia.common.StorageDirectory;

/**
 * ストレージ情報のコンテナ
 */
public class StorageInfo implements Parcelable {
	
	// ------------------------------------------------------------------------
	// Creator
	// ------------------------------------------------------------------------
	
	/**
	 * Parcelable.Creator
	 * ストレージ情報のインスタンスを生成する
	 */
	@SuppressWarnings("rawtypes")
	public static final Creator CREATOR = new StorageInfoCreator();

	// ------------------------------------------------------------------------
	// Public Properties
	// ------------------------------------------------------------------------
	
	/**
	 * ストレージパス
	 */
	String path;

	/**
	 * ストレージラベル
	 */
	String label;
	
	/**
	 * 総容量(バイト)
	 */
	long totalSpace;

	/**
	 * 空き容量(バイト)
	 */
	long freeSpace;
	
	/**
	 * 録画可否
	 */
	boolean writable;

	/**
	 * 取り外し可能なストレージか
	 */
	boolean removable;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	/**
	 * コンストラクタ
	 */
	public StorageInfo() {
		super();
		// reset fills every field, so a new instance has empty strings and zeros rather than
		// nulls.
		reset();
	}
	
	/**
	 * コンストラクタ
	 * @param parcel Parcel
	 */
	StorageInfo(Parcel parcel) {
		super();
		// Fields are read in the order writeToParcel writes them; reset is not needed here because
		// every field is assigned.
		this.path = parcel.readString();
		this.label = parcel.readString();
		this.totalSpace = parcel.readLong();
		this.freeSpace = parcel.readLong();
		this.writable = (parcel.readByte() != 0);
		this.removable = (parcel.readByte() != 0);
	}
	
	/**
	 * ストレージ一覧を取得し、書き込み可能と報告されたものは実際に書き込めるか確認する
	 * @param context Context
	 * @return StorageInfo[]
	 */
	protected static StorageInfo [] listStorages(Context context) {
		// 存在するストレージ一覧を取得
		StorageDirectory[] vols = StorageDirectory.enumerate(context);

		// 各ストレージの情報を取得
		StorageInfo [] infos = new StorageInfo[vols.length];
		// Entries keep the order that enumerate returns, and the record-folder dialog uses this
		// order for its row indices.
		for (int i = 0; i < vols.length; ++i) {
			StorageDirectory vol = vols[i];
			infos[i] = new StorageInfo();
			infos[i].path = vol.getAbsolutePath();
			infos[i].label = vol.getLabel();
			infos[i].totalSpace = vol.getTotalSpace();
			infos[i].freeSpace = vol.getFreeSpace();
			infos[i].writable = vol.canWrite();
			infos[i].removable = vol.isRemovable();
			// costlyな処理を避けるため、書き込み可能と報告された場合のみ実際に書き込めるかテストする
			if (infos[i].writable) {
				// writable is cleared first and set again only after a temp file is created in the
				// volume. A volume reporting 0 total bytes is never tested and stays unwritable.
				infos[i].writable = false;
				if (infos[i].totalSpace > 0) {
					try {
						// The temp file is named from the package name with a '.test' suffix
						// inside the volume directory and deleted at once. If either exception is
						// caught, writable stays false.
						final File file = File.createTempFile(context.getPackageName(), ".test", vol);
						// 成功したら即座に破棄
						file.delete();
						infos[i].writable = true;
					} catch (IOException e) {
						// 失敗すれば書き込み不可として扱う
						// ストレージ以外の原因で失敗した場合は、その後の処理でストレージアクセスすれば
						// この関数と同じエラーが起きるはず
					} catch (SecurityException e) {
						// 失敗すれば書き込み不可として扱う
						// ストレージ以外の原因で失敗した場合は、その後の処理でストレージアクセスすれば
						// この関数と同じエラーが起きるはず
					}
				}
			}
		}
		
		return infos;
	}
	
	// ------------------------------------------------------------------------
	// Public Methods
	// ------------------------------------------------------------------------

	/**
	 * データを初期化
	 */
	public void reset() {
		// Strings are set to empty rather than null, so the path.equals and label.equals calls in
		// the folder dialog do not meet null on a fresh instance.
		path = "";
		label = "";
		totalSpace = 0;
		freeSpace = 0;
		writable = false;
		removable = false;
	}
	
	// ------------------------------------------------------------------------
	// Parcelable.Creator Implementation
	// ------------------------------------------------------------------------

	/**
	 * Parcelableで利用する追加要素の種類の種別のビットフラグを取得
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * データをParcelへ書き出す
	 */
	@Override
	public void writeToParcel(Parcel parcel,int flags) {
		parcel.writeString(path);
		parcel.writeString(label);
		parcel.writeLong(totalSpace);
		parcel.writeLong(freeSpace);
		// Each boolean is written as one byte, 1 or 0, matching the nonzero test when read.
		parcel.writeByte((byte)(writable?1:0));
		parcel.writeByte((byte)(removable?1:0));
	}
}
