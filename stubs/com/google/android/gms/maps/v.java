/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

/** UI settings: zoom controls (a), my-location button (b), gestures (c to f). */
public final class v {
    public boolean zoomControls = true;
    public boolean myLocationButton = true;
    public boolean gestureC = true;
    public boolean gestureD = true;
    public boolean tiltGestures = true;
    public boolean gestureF = true;

    public void a(boolean enabled) {
        zoomControls = enabled;
    }

    public void b(boolean enabled) {
        myLocationButton = enabled;
    }

    public void c(boolean enabled) {
        gestureC = enabled;
    }

    public void d(boolean enabled) {
        gestureD = enabled;
    }

    public void e(boolean enabled) {
        tiltGestures = enabled;
    }

    public void f(boolean enabled) {
        gestureF = enabled;
    }
}
