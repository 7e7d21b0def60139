package jp.solretia.common;

import jp.solretia.onboard.camera.R;

/**
 * Attribute sets of the common preferences; the app's R.styleable.
 */
public final class StyleableIds {
    public static final int[] ListPreference = R.styleable.ListPreference;
    public static final int ListPreference_layout = R.styleable.ListPreference_layout;
    public static final int[] NumberPickerPreference = R.styleable.NumberPickerPreference;
    public static final int NumberPickerPreference_summaryFormat = R.styleable.NumberPickerPreference_summaryFormat;
    public static final int NumberPickerPreference_comment = R.styleable.NumberPickerPreference_comment;
    public static final int NumberPickerPreference_minValue = R.styleable.NumberPickerPreference_minValue;
    public static final int NumberPickerPreference_maxValue = R.styleable.NumberPickerPreference_maxValue;
}
