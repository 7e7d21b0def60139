/*
 * Stand-in for Google Play services location (fused provider), which no package registry serves
 * with this API. The app reaches it only when its fused-provider flag is on; it never connects.
 */
package com.google.android.gms.common;

/**
 * Holds only the code, with no resolution intent, unlike the library's result.
 */
public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
