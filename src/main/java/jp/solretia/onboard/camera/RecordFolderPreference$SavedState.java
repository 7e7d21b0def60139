package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved dialog state: the combined value, the checked row index and the edit box state.
 */
class SavedState extends Preference.BaseSavedState {

    public static final Creator CREATOR = new SavedStateCreator();

    String storagePath;		// 設定値(ストレージ|フォルダ名)
    int selectedIndex;		// ラジオボタンの選択インデックス
    Parcelable editState;	// 編集ボックスの状態

    public SavedState(Parcel source) {
        super(source);
        // The read order must match writeToParcel: value, index, class name, then edit state.
        storagePath = source.readString();
        selectedIndex = source.readInt();
        editState = null;

        // クラス名からクラスローダーを探し、存在すれば復元する
        try {
            // The edit state needs a class loader found from its recorded class name. If the class
            // is unknown, editState stays null.
            String clazzName = source.readString();
            Class<?> cls = Class.forName(clazzName);
            ClassLoader cl = cls.getClassLoader();
            editState = source.readParcelable(cl);
        } catch (ClassNotFoundException e) {}
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(storagePath);
        dest.writeInt(selectedIndex);

        // 編集ボックスのクラス名を保存後、チャンクを出力
        dest.writeString(editState.getClass().getName());
        dest.writeParcelable(editState, flags);
    }
}
