/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps.model;

/** CameraPosition builder: zoom a(float), tilt b, bearing c, target a(LatLng), build a(). */
public final class c {
    private LatLng target = new LatLng(0, 0);
    private float zoom = 0;
    private float tilt = 0;
    private float bearing = 0;

    public c() {
    }

    public c(CameraPosition position) {
        target = position.a;
        zoom = position.b;
        tilt = position.c;
        bearing = position.d;
    }

    public c a(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public c b(float tilt) {
        this.tilt = tilt;
        return this;
    }

    public c c(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public c a(LatLng target) {
        this.target = target;
        return this;
    }

    public CameraPosition a() {
        return new CameraPosition(target, zoom, tilt, bearing);
    }
}
