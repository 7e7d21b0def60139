/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing to set up here. */
public final class MapsInitializer {
    /**
     * Does nothing, unlike the real initializer.
     */
    public static void initialize(Context context) {
    }
}
