/*
 * Parcelable.Creator that rebuilds RecordFolderPreference.SavedState from a Parcel and makes
 * arrays of it. The untyped interface methods delegate to the typed ones.
 */
package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator {
    public RecordFolderPreference.SavedState createSavedState(Parcel parcel) {
        return new RecordFolderPreference.SavedState(parcel);
    }

    public RecordFolderPreference.SavedState[] newSavedStateArray(int size) {
        return new RecordFolderPreference.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSavedState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        // The runtime array type is SavedState[], so callers can cast the result to that type.
        return newSavedStateArray(size);
    }
}
