/*
 * Groups 21 named int constants in one final class. Each is a compile-time constant that Java
 * copies into the code reading it, so any code using a changed value must be recompiled.
 */
package jp.solretia.onboard.camera;

public final class LayoutIds {
    /**
     * The values rise by exactly one down the list, which is sorted by name, so the first and last
     * entries bound the run.
     */
    public static final int cameraactivity_landscape = 2130903040;
    public static final int cameraactivity_portrait = 2130903041;
    public static final int listactivity = 2130903042;
    public static final int listactivity_mode_landscape = 2130903043;
    public static final int listactivity_mode_portrait = 2130903044;
    public static final int listactivity_tablerow = 2130903045;
    public static final int mapactivity = 2130903046;
    public static final int mapactivity_mapview = 2130903047;
    public static final int mapframe = 2130903048;
    public static final int playactivity_landscape = 2130903049;
    public static final int playactivity_portrait = 2130903050;
    public static final int playactivity_previewparts = 2130903051;
    public static final int preference_numberpicker = 2130903052;
    public static final int preference_periodpicker_unit = 2130903053;
    public static final int preference_recordfolder = 2130903054;
    public static final int preference_recordfolder_storage_tablerow = 2130903055;
    public static final int preference_timepicker = 2130903056;
    public static final int recorder_previewparts = 2130903057;
    public static final int usage_camera = 2130903058;
    public static final int usage_intro = 2130903059;
    public static final int usage_launcher = 2130903060;
}
