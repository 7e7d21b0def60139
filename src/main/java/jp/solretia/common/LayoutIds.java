package jp.solretia.common;

/**
 * Layout ids of the common preferences; the same values as the app's R.
 */
public final class LayoutIds {
    public static final int preference_numberpicker = jp.solretia.onboard.camera.R.layout.preference_numberpicker;
}
