package jp.solretia.onboard.camera;

/**
 * Plain record. No field is derived here, so usedBytes is not checked against the others.
 */
public class RecordListEntry {
    public String volumeName;
    public boolean removable;
    public int type;
    public boolean mounted;
    public long totalBytes;
    public long freeBytes;
    public String label;
    public long usedBytes;
    public String path;
    public long lastModified;
}
