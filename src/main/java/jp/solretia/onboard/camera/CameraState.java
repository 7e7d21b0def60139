/*
 * A plain value holder. reset sets every field to false or zero, and copyFrom overwrites all eight
 * fields from another instance. The parcel constructor and writeToParcel mirror each other field
 * by field, so CREATOR can rebuild an equal copy.
 */
package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's state as its clients see it, passed through a Parcel: the last location and
 * orientation, whether the camera session runs, and whether it records since timestamp (an
 * elapsedRealtime tick, 0 until the recorder reports the start).
 */
public class CameraState implements Parcelable {
    public boolean hasLocation;

    public float azimuth;
    public float roll;
    public float latitude;
    public float longitude;
    public boolean sessionActive;
    public boolean recording;

    public long timestamp;

    public CameraState() {
        // デフォルト初期化
        reset();
    }

    public CameraState(CameraState src) {
        // デフォルト状態にリセット
        reset();
        // copyFrom assigns all eight fields, so the result equals src; a null src throws
        // NullPointerException.
        copyFrom(src);
    }

    public void reset() {
        hasLocation = false;
        azimuth = 0.0f;
        roll = 0.0f;
        latitude = 0.0f;
        longitude = 0.0f;
        sessionActive = false;
        recording = false;
        timestamp = 0;
    }

    public void copyFrom(CameraState src) {
        hasLocation = src.hasLocation;
        azimuth = src.azimuth;
        roll = src.roll;
        latitude = src.latitude;
        longitude = src.longitude;
        sessionActive = src.sessionActive;
        recording = src.recording;
        timestamp = src.timestamp;
    }

    /**
     * Parcel finds this public static field by the name CREATOR when it reads a CameraState.
     */
    public static final Parcelable.Creator<CameraState> CREATOR = new CameraStateCreator();

    CameraState(Parcel source) {
        // The read order must match writeToParcel exactly: a byte, four floats, two bytes and a
        // long. Changing one side alone shifts every later field. Any nonzero byte reads as true.
        hasLocation = (source.readByte() != 0);
        azimuth = source.readFloat();
        roll = source.readFloat();
        latitude = source.readFloat();
        longitude = source.readFloat();
        sessionActive = (source.readByte() != 0);
        recording = (source.readByte() != 0);
        timestamp = source.readLong();
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as the bytes 1 or 0, which the parcel constructor turns back with a
        // nonzero test.
        dest.writeByte((byte) (hasLocation ? 1 : 0));
        dest.writeFloat(azimuth);
        dest.writeFloat(roll);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeByte((byte) (sessionActive ? 1 : 0));
        dest.writeByte((byte) (recording ? 1 : 0));
        dest.writeLong(timestamp);
    }
}
