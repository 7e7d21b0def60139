/*
 * Holds two named int constants whose values differ by one, record_limit_default being the higher.
 */
package jp.solretia.onboard.camera;

public final class DefaultIds {
    public static final int record_limit_default = 2131230721;
    public static final int google_play_services_version = 2131230720;
}
