package jp.solretia.onboard.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Camera snapshot that is passed between components through a Parcel.
 */
public class CameraState implements Parcelable {
    public boolean active;

    public float zoom;
    public float focusX;
    public float focusY;
    public float exposure;
    public boolean locked;
    public boolean recording;

    public long timestamp;

    public CameraState() {
        // デフォルト初期化
        reset();
    }

    /**
     * copyFrom overwrites every field that reset sets. A null src throws NullPointerException.
     */
    public CameraState(CameraState src) {
        // デフォルト状態にリセット
        reset();
        copyFrom(src);
    }

    /**
     * All numbers become 0 and all flags false.
     */
    public void reset() {
        active = false;
        zoom = 0.0f;
        focusX = 0.0f;
        focusY = 0.0f;
        exposure = 0.0f;
        locked = false;
        recording = false;
        timestamp = 0;
    }

    public void copyFrom(CameraState src) {
        active = src.active;
        zoom = src.zoom;
        focusX = src.focusX;
        focusY = src.focusY;
        exposure = src.exposure;
        locked = src.locked;
        recording = src.recording;
        timestamp = src.timestamp;
    }

    /**
     * Android looks up this static field by name to rebuild instances.
     */
    public static final Parcelable.Creator<CameraState> CREATOR = new CameraStateCreator();

    /**
     * The read order must match writeToParcel exactly: byte, four floats, two bytes, long. A new
     * field must be added in the same place in both.
     */
    CameraState(Parcel source) {
        active = (source.readByte() != 0);
        zoom = source.readFloat();
        focusX = source.readFloat();
        focusY = source.readFloat();
        exposure = source.readFloat();
        locked = (source.readByte() != 0);
        recording = (source.readByte() != 0);
        timestamp = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean takes one byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeFloat(zoom);
        dest.writeFloat(focusX);
        dest.writeFloat(focusY);
        dest.writeFloat(exposure);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (recording ? 1 : 0));
        dest.writeLong(timestamp);
    }
}
