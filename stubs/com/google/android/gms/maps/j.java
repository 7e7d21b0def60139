/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

/** OnMapLoadedCallback */
public interface j {
    void a();
}
