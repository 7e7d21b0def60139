/*
 * Rebuilds CameraState objects and arrays from a Parcel for Android's Parcelable mechanism.
 */
package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator. CameraState reads its own fields from the parcel.
 */
class CameraStateCreator implements Parcelable.Creator<CameraState> {
    public CameraState createFromParcel(Parcel in) {
        return new CameraState(in);
    }

    public CameraState[] newArray(int size) {
        // Returns an array of nulls of the requested length.
        return new CameraState[size];
    }
}
