/*
 * Stand-in for Google Play services location (fused provider), which no package registry serves
 * with this API. The app reaches it only when its fused-provider flag is on; it never connects.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Declares no connect, disconnect or isConnected, unlike the library's interface.
 */
public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
