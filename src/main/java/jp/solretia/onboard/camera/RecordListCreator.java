/*
 * Rebuilds RecordList objects and arrays from a Parcel for Android's Parcelable mechanism.
 */
package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator. RecordList reads its own fields from the parcel.
 */
class RecordListCreator implements Parcelable.Creator<RecordList> {
    public RecordList createFromParcel(Parcel in) {
        return new RecordList(in);
    }

    public RecordList[] newArray(int size) {
        return new RecordList[size];
    }
}
