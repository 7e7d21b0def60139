/*
 * Holds three named int constants with consecutive values in listing order.
 */
package jp.solretia.onboard.camera;

public final class PreferenceXmlIds {
    public static final int setting_other = 2130968576;
    public static final int setting_record = 2130968577;
    public static final int setting_usage = 2130968578;
}
