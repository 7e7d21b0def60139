package jp.solretia.onboard.camera;

/**
 * String resource ids; the same values as R.string.
 */
public final class ConfigStringIds {
    public static final int button_cameraactivity_recordinfo = R.string.button_cameraactivity_recordinfo;
    public static final int format_settingactivity_record_framesize = R.string.format_settingactivity_record_framesize;
    public static final int mapbutton_position_default = R.string.mapbutton_position_default;
    public static final int message_delete = R.string.message_delete;
    public static final int record_bitrate_default = R.string.record_bitrate_default;
    public static final int record_folder_default = R.string.record_folder_default;
    public static final int record_folder_default_old = R.string.record_folder_default_old;
    public static final int text_cameranotification_ready = R.string.text_cameranotification_ready;
    public static final int text_cameranotification_record_error = R.string.text_cameranotification_record_error;
    public static final int text_cameranotification_record_start = R.string.text_cameranotification_record_start;
    public static final int text_cameranotification_record_stop = R.string.text_cameranotification_record_stop;
    public static final int text_cameranotification_recording = R.string.text_cameranotification_recording;
    public static final int text_listactivity_datetime = R.string.text_listactivity_datetime;
    public static final int text_listactivity_datetime_recording = R.string.text_listactivity_datetime_recording;
    public static final int text_listactivity_duration = R.string.text_listactivity_duration;
    public static final int text_listactivity_error_abort = R.string.text_listactivity_error_abort;
    public static final int text_listactivity_error_no_freespace = R.string.text_listactivity_error_no_freespace;
    public static final int text_listactivity_error_recorder_server = R.string.text_listactivity_error_recorder_server;
    public static final int text_listactivity_error_recorder_unknown = R.string.text_listactivity_error_recorder_unknown;
    public static final int text_listactivity_error_write_controldata = R.string.text_listactivity_error_write_controldata;
    public static final int text_listactivity_filesizegb = R.string.text_listactivity_filesizegb;
    public static final int text_listactivity_filesizekb = R.string.text_listactivity_filesizekb;
    public static final int text_listactivity_filesizemb = R.string.text_listactivity_filesizemb;
    public static final int text_listactivity_info_recorder_duration_over = R.string.text_listactivity_info_recorder_duration_over;
    public static final int text_listactivity_info_recorder_filesize_over = R.string.text_listactivity_info_recorder_filesize_over;
    public static final int text_listactivity_info_recorder_unknown = R.string.text_listactivity_info_recorder_unknown;
    public static final int text_listactivity_limit = R.string.text_listactivity_limit;
    public static final int text_listactivity_nolimit = R.string.text_listactivity_nolimit;
    public static final int text_listactivity_recording_continue = R.string.text_listactivity_recording_continue;
    public static final int text_listactivity_size = R.string.text_listactivity_size;
    public static final int text_settingactivity_record_codec_h263 = R.string.text_settingactivity_record_codec_h263;
    public static final int text_settingactivity_record_codec_h264 = R.string.text_settingactivity_record_codec_h264;
    public static final int text_settingactivity_record_codec_mpeg4sp = R.string.text_settingactivity_record_codec_mpeg4sp;
    public static final int title_cameraactivity = R.string.title_cameraactivity;
    public static final int title_cameranotification = R.string.title_cameranotification;
    public static final int title_settingactivity_other = R.string.title_settingactivity_other;
    public static final int title_settingactivity_record = R.string.title_settingactivity_record;
    public static final int title_settingactivity_usage = R.string.title_settingactivity_usage;
}
