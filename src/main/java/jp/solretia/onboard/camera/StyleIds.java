/*
 * Groups 14 named int constants in one final class. Their values are distinct and fill a run of 14
 * consecutive ints, though the list is not in value order.
 */
package jp.solretia.onboard.camera;

public final class StyleIds {
    public static final int AppBaseThemeLight = 2131034118;
    public static final int AppBaseThemeDark = 2131034117;
    public static final int AppTheme = 2131034122;
    public static final int DialogBaseTheme = 2131034121;
    public static final int NoTitleBarThemeDark = 2131034119;
    public static final int NoTitleBarThemeLight = 2131034120;
    public static final int NoTitleBarTheme = 2131034123;
    public static final int DialogTheme = 2131034125;
    public static final int PreferenceTheme = 2131034124;
    /**
     * Theme_IAPTheme holds the lowest value of the run.
     */
    public static final int Theme_IAPTheme = 2131034112;

    /**
     * The four wallet-named constants take the four values just above Theme_IAPTheme.
     */
    public static final int WalletFragmentDefaultButtonTextAppearance = 2131034115;
    public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131034114;
    public static final int WalletFragmentDefaultDetailsTextAppearance = 2131034113;
    public static final int WalletFragmentDefaultStyle = 2131034116;
}
