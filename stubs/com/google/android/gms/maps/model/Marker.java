/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps.model;

/** Marker: visible, position, rotation. */
public final class Marker {
    /**
     * Setters only store values, which nothing here reads back.
     */
    private boolean visible = true;
    private LatLng position = null;
    private float rotation = 0;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
