/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: the position to go to. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
