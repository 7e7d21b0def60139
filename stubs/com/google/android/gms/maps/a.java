/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: the position to go to. */
public final class a {
    final CameraPosition position;

    a(CameraPosition position) {
        this.position = position;
    }
}
