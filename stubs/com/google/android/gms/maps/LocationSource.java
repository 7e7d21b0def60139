/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.location.Location;

/** A source of the map's my-location: activated with the map's listener, then deactivated. */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
