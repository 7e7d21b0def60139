package jp.solretia.common;

/**
 * View ids of the common preferences; the same values as the app's R.
 */
public final class ResourceIds {
    public static final int seek_content = jp.solretia.onboard.camera.R.id.seek_content;
    public static final int text_content = jp.solretia.onboard.camera.R.id.text_content;
    public static final int button_minus = jp.solretia.onboard.camera.R.id.button_minus;
    public static final int button_plus = jp.solretia.onboard.camera.R.id.button_plus;
    public static final int text_comment = jp.solretia.onboard.camera.R.id.text_comment;
}
