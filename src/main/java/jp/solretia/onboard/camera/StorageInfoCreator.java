/*
 * Rebuilds a StorageInfo from a parcel through its Parcel constructor, and allocates typed
 * StorageInfo arrays of the requested size.
 */
package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

class StorageInfoCreator implements Parcelable.Creator<StorageInfo> {
    public StorageInfo createFromParcel(Parcel in) {
        return new StorageInfo(in);
    }

    public StorageInfo[] newArray(int size) {
        return new StorageInfo[size];
    }
}
