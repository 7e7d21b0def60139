/*
 * Parcelable creator for ListActivity.RecordItem: createFromParcel builds one item from the
 * parcel's current position, and newArray allocates an array whose slots all start null.
 */
package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

class RecordItemCreator implements Parcelable.Creator {
    public ListActivity.RecordItem readRecordItem(Parcel in) {
        return new ListActivity.RecordItem(in);
    }

    public ListActivity.RecordItem[] newRecordItemArray(int size) {
        return new ListActivity.RecordItem[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readRecordItem(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newRecordItemArray(size);
    }
}
