/*
 * Stand-in for Google Play services location (fused provider), which no package registry serves
 * with this API. The app reaches it only when its fused-provider flag is on; it never connects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/** Without Play services on the device the connection fails at once. */
public final class LocationClient implements GooglePlayServicesClient {
    private GooglePlayServicesClient.OnConnectionFailedListener failedListener;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    /**
     * Fails at once on the caller's thread and never calls onConnected, whereas the library
     * connects asynchronously.
     */
    public void connect() {
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(1));
        }
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public Location getLastLocation() {
        return null;
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
    }

    public void removeLocationUpdates(LocationListener listener) {
    }

    public void unregisterConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
    }

    /**
     * Clears the listener whatever is passed, whereas the library removes only the one given.
     */
    public void unregisterConnectionFailedListener(GooglePlayServicesClient.OnConnectionFailedListener listener) {
        failedListener = null;
    }
}
