/*
 * Stand-in for Google Play services location (fused provider), which no package registry serves
 * with this API. The app reaches it only when its fused-provider flag is on; it never connects.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
