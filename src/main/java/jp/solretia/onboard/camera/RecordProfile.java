/*
 * Mutable holder for recorder settings. reset sets all five fields to zero, and copyFrom
 * overwrites all five from another profile. A new field therefore has to be added to both methods.
 */
package jp.solretia.onboard.camera;

/**
 * The recording profile handed to the recorder: codec, frame size, frame rate and bitrate; all
 * zero on construction.
 */
public class RecordProfile {
    public int codec;
    public int frameWidth;
    public int frameHeight;
    public int frameRate;
    public int bitrate;

    public RecordProfile() {
        reset();
    }

    /**
     * Copy constructor; x must not be null.
     */
    public RecordProfile(RecordProfile x) {
        reset();
        copyFrom(x);
    }

    public void reset() {
        codec = 0;
        frameWidth = 0;
        frameHeight = 0;
        frameRate = 0;
        bitrate = 0;
    }

    public void copyFrom(RecordProfile x) {
        // A null x throws NullPointerException on this first read, before any field has changed.
        codec = x.codec;
        frameWidth = x.frameWidth;
        frameHeight = x.frameHeight;
        frameRate = x.frameRate;
        bitrate = x.bitrate;
    }
}
