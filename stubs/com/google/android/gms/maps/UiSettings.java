/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

/** UI settings: zoom controls, my-location button and gestures. */
public final class UiSettings {
    /**
     * Public fields stand in for the real getters; the setters below only store flags and change
     * no map behaviour.
     */
    public boolean zoomControls = true;
    public boolean myLocationButton = true;
    public boolean scrollGestures = true;
    public boolean zoomGestures = true;
    public boolean tiltGestures = true;
    public boolean rotateGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
