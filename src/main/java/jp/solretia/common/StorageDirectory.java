/*
 * A File for one storage root that also carries a display label and a removable flag. enumerate
 * fills the list through StorageVolumeScanner on SDK 14 and later. When the list stays empty, it
 * falls back to a single entry for the primary external storage directory.
 */
package jp.solretia.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import jp.solretia.common.codec.GrowableArray;

/**
 * ストレージのボリューム (ルートディレクトリ, 名前, 取り外し可能か)
 */
public class StorageDirectory extends File {

	String label;

	private final boolean removable;

	StorageDirectory(File root, String label, boolean removable) {
		super(root.getPath());
		this.label = label;
		this.removable = removable;
	}

	public String getLabel() {
		return label;
	}

	public boolean isRemovable() {
		return removable;
	}

	/**
	 * 存在するストレージ一覧。ボリュームが取れなければ外部ストレージだけを返す。
	 * @param context Context
	 * @return StorageDirectory[] (nullにはならない)
	 */
	public static StorageDirectory[] enumerate(Context context) {
		GrowableArray volumes = new GrowableArray(StorageDirectory.class);
		// Below SDK 14 no scan runs, so the result is always the single fallback entry.
		if (AndroidVersion.sdkInt >= 14) {
			new StorageVolumeScanner().scanVolumes(context, volumes);
		}
		if (volumes.size() == 0) {
			// The fallback entry has an empty label and is marked not removable.
			volumes.add(new StorageDirectory(Environment.getExternalStorageDirectory(), "", false));
		}
		return (StorageDirectory[])volumes.toArray();
	}
}
