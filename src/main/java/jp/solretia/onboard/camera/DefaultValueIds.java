/*
 * Holds two named int constants with consecutive values, gps before sensor.
 */
package jp.solretia.onboard.camera;

public final class DefaultValueIds {
    public static final int gps_valid_default = 2131492864;
    public static final int sensor_valid_default = 2131492865;
}
