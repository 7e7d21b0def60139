/*
 * Parcelable holder for a list of RecordListEntry recordings, which can be written to a Parcel,
 * read back, or copied. writeToParcel emits a count and then ten fields per entry. The Parcel
 * constructor reads them back in the same order into the list. copyFrom builds new entries field
 * by field instead of sharing the source's entries.
 */
package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;
import jp.solretia.common.codec.GrowableArray;

/**
 * 録画情報リストのコンテナ
 */
public class RecordList implements Parcelable {

    // ------------------------------------------------------------------------
    // Creator
    // ------------------------------------------------------------------------

    /**
     * Parcelable.Creator
     * 録画情報リストのインスタンスを生成する
     */
    @SuppressWarnings("rawtypes")
    public static final Creator<RecordList> CREATOR = new RecordListCreator();

    // ------------------------------------------------------------------------
    // Public Properties
    // ------------------------------------------------------------------------

    /**
     * 録画情報リスト
     */
    public GrowableArray records = new GrowableArray(RecordListEntry.class);

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * コンストラクタ
     */
    public RecordList() {
        // The field initializer has already created records before this runs, so clear only
        // empties it.
        this.clear();
    }

    /**
     * コンストラクタ
     * @param parcel Parcel
     */
    RecordList(Parcel parcel) {
        records.clear();
        // Reads the count first, then each entry's fields in exactly the order writeToParcel
        // writes them, so a change to one method must be matched in the other. Booleans travel as
        // bytes, and any nonzero byte reads as true.
        int size = parcel.readInt();
        for (int i = 0; i < size; ++i) {
            RecordListEntry entry = new RecordListEntry();
            entry.key = parcel.readString();
            entry.recording = (parcel.readByte() != 0);
            entry.errorCode = parcel.readInt();
            entry.continued = (parcel.readByte() != 0);
            entry.startTime = parcel.readLong();
            entry.duration = parcel.readLong();
            entry.controlFilePath = parcel.readString();
            entry.controlFileSize = parcel.readLong();
            entry.videoFilePath = parcel.readString();
            entry.videoFileSize = parcel.readLong();
            records.add(entry);
        }
    }

    /**
     * コピーコンストラクタ
     */
    public RecordList(RecordList info) {
        // Starts empty and then fills from info with new entry objects, so later edits to entries
        // in either list do not reach the other.
        this.clear();
        copyFrom(info);
    }

    // ------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------

    /**
     * データを初期化
     */
    public void clear() {
        records.clear();
    }

    /**
     * データをコピー
     * @param rhs RecordList
     */
    public void copyFrom(RecordList rhs) {
        // Replaces the current contents. key and the two paths must be non-null, because new
        // String(null) throws.
        records.clear();
        // Each entry is rebuilt field by field, so the copy holds new RecordListEntry objects
        // rather than references to those in rhs.
        for (int i = 0; i < rhs.records.size(); ++i) {
            RecordListEntry entry = (RecordListEntry)rhs.records.get(i);
            RecordListEntry copy = new RecordListEntry();
            copy.key = new String(entry.key);
            copy.recording = entry.recording;
            copy.errorCode = entry.errorCode;
            copy.continued = entry.continued;
            copy.startTime = entry.startTime;
            copy.duration = entry.duration;
            copy.controlFilePath = new String(entry.controlFilePath);
            copy.controlFileSize = entry.controlFileSize;
            copy.videoFilePath = new String(entry.videoFilePath);
            copy.videoFileSize = entry.videoFileSize;
            records.add(copy);
        }
    }

    // ------------------------------------------------------------------------
    // Parcelable.Creator Implementation
    // ------------------------------------------------------------------------

    /**
     * Parcelableで利用する追加要素の種類の種別のビットフラグを取得
     */
    @Override
    public int describeContents() {
        // Only plain values and strings are written and no file descriptors, so no content flags
        // are reported.
        return 0;
    }

    /**
     * データをParcelへ書き出す
     */
    @Override
    public void writeToParcel(Parcel parcel,int flags) {
        // A count of 0 writes only the size, and reading it back gives an empty list.
        parcel.writeInt(records.size());
        for (int i = 0; i < records.size(); ++i) {
            RecordListEntry entry = (RecordListEntry)records.get(i);
            parcel.writeString(entry.key);
            // true is written as 1 and false as 0, matching the nonzero test in the Parcel
            // constructor.
            parcel.writeByte((byte)((entry.recording)?1:0));
            parcel.writeInt(entry.errorCode);
            parcel.writeByte((byte)((entry.continued)?1:0));
            parcel.writeLong(entry.startTime);
            parcel.writeLong(entry.duration);
            parcel.writeString(entry.controlFilePath);
            parcel.writeLong(entry.controlFileSize);
            parcel.writeString(entry.videoFilePath);
            parcel.writeLong(entry.videoFileSize);
        }
    }
}
