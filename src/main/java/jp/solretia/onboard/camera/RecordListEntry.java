/*
 * Plain mutable record with public fields and no methods; code that uses it fills and reads the
 * fields directly, with nothing enforced between them.
 */
package jp.solretia.onboard.camera;

/**
 * One recording in a RecordList, as the service reports it and the list screen shows it. No field
 * is derived here, so the sizes are not checked against the others.
 */
public class RecordListEntry {
    public String videoFilePath;
    public boolean recording;
    public int errorCode;
    public boolean continued;
    public long startTime;
    public long duration;
    public String controlFilePath;
    public long controlFileSize;
    public String key;
    public long videoFileSize;
}
