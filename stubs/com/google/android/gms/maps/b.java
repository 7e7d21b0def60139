/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Camera move factory. */
public final class b {
    public static a a(CameraPosition position) {
        return new a(position);
    }
}
