package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 記録一覧に表示するデータ。<br>
 * StorageInfo2をListActivity用に拡張したデータ
 * 
 */
public class ListActivity$RecordItem implements Parcelable {
    /**
     * Parcel用のcreator
     * 
     */
    public static final Parcelable.Creator CREATOR = new RecordItemCreator();

    String key; // キー
    boolean recording; // 記録中フラグ
    int errorCode; // エラーコード
    boolean continued; // 記録継続フラグ
    long startTime; // 記録を開始した時刻
    long duration; // 記録時間
    String controlFilePath; // コントロールデータの完全パス
    long controlFileSize; // コントロールデータの容量
    String videoFilePath; // ビデオデータの完全パス
    long videoFileSize; // ビデオデータの容量
    /**
     * Negative values are never changed by a toggle or by all-delete, and updateRecords keeps this
     * value across polls.
     */
    int deleteState; // 削除状態（0:未選択，1:削除予約済み，負:削除不可）

    /**
     * コンストラクタ
     * 
     */
    public ListActivity$RecordItem() {
        // Strings start empty rather than null because callers compare them with equals.
        reset();
    }

    /**
     * Parcelから復元した場合のコンストラクタ
     * 
     * @param in Parcelの記録
     */
    ListActivity$RecordItem(Parcel in) {
        // The read order and types must match writeToParcel exactly. Each boolean travels as one
        // byte, nonzero meaning true.
        this.key = in.readString();
        this.recording = in.readByte() != 0;
        this.errorCode = in.readInt();
        this.continued = in.readByte() != 0;
        this.startTime = in.readLong();
        this.duration = in.readLong();
        this.controlFilePath = in.readString();
        this.controlFileSize = in.readLong();
        this.videoFilePath = in.readString();
        this.videoFileSize = in.readLong();
        this.deleteState = in.readInt();
    }

    /**
     * クリアする
     * 
     */
    public void reset() {
        this.key = "";
        this.recording = false;
        this.errorCode = 0;
        this.continued = false;
        this.startTime = 0;
        this.duration = 0;
        this.controlFilePath = "";
        this.controlFileSize = 0;
        this.videoFilePath = "";
        this.videoFileSize = 0;
        this.deleteState = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(this.key);
        dest.writeByte((byte) (this.recording ? 1 : 0));
        dest.writeInt(this.errorCode);
        dest.writeByte((byte) (this.continued ? 1 : 0));
        dest.writeLong(this.startTime);
        dest.writeLong(this.duration);
        dest.writeString(this.controlFilePath);
        dest.writeLong(this.controlFileSize);
        dest.writeString(this.videoFilePath);
        dest.writeLong(this.videoFileSize);
        dest.writeInt(this.deleteState);
    }

}
