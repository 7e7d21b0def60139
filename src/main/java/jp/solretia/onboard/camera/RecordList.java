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
        // records is already created by its field initializer, so clear only empties it.
        this.clear();
    }

    /**
     * コンストラクタ
     * @param parcel Parcel
     */
    RecordList(Parcel parcel) {
        // Reads fields in exactly the order writeToParcel writes them. Each boolean is one byte,
        // and any non-zero value means true.
        records.clear();
        // The entry count comes first, followed by that many entries.
        int size = parcel.readInt();
        for (int i = 0; i < size; ++i) {
            RecordListEntry si = new RecordListEntry();
            si.path = parcel.readString();
            si.removable = (parcel.readByte() != 0);
            si.type = parcel.readInt();
            si.mounted = (parcel.readByte() != 0);
            si.totalBytes = parcel.readLong();
            si.freeBytes = parcel.readLong();
            si.label = parcel.readString();
            si.usedBytes = parcel.readLong();
            si.volumeName = parcel.readString();
            si.lastModified = parcel.readLong();
            records.add(si);
        }
    }

    /**
     * コピーコンストラクタ
     */
    public RecordList(RecordList info) {
        // Produces a deep copy, so later changes to info do not affect this list.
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
        // Replaces the current contents. path, label and volumeName must be non-null, because new
        // String(null) throws.
        records.clear();
        for (int i = 0; i < rhs.records.size(); ++i) {
            RecordListEntry si = (RecordListEntry)rhs.records.get(i);
            RecordListEntry copy = new RecordListEntry();
            copy.path = new String(si.path);
            copy.removable = si.removable;
            copy.type = si.type;
            copy.mounted = si.mounted;
            copy.totalBytes = si.totalBytes;
            copy.freeBytes = si.freeBytes;
            copy.label = new String(si.label);
            copy.usedBytes = si.usedBytes;
            copy.volumeName = new String(si.volumeName);
            copy.lastModified = si.lastModified;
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
        // No file descriptors are written.
        return 0;
    }

    /**
     * データをParcelへ書き出す
     */
    @Override
    public void writeToParcel(Parcel parcel,int flags) {
        // The count and field order here define the format read by the Parcel constructor.
        parcel.writeInt(records.size());
        for (int i = 0; i < records.size(); ++i) {
            RecordListEntry si = (RecordListEntry)records.get(i);
            parcel.writeString(si.path);
            parcel.writeByte((byte)((si.removable)?1:0));
            parcel.writeInt(si.type);
            parcel.writeByte((byte)((si.mounted)?1:0));
            parcel.writeLong(si.totalBytes);
            parcel.writeLong(si.freeBytes);
            parcel.writeString(si.label);
            parcel.writeLong(si.usedBytes);
            parcel.writeString(si.volumeName);
            parcel.writeLong(si.lastModified);
        }
    }
}
