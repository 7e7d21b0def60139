/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map. It keeps its camera (zoom clamped to its limits), type, listeners, UI settings and
 * location source. With my-location on, the source is activated with a listener that keeps the
 * last location given to it; the load callback is called once the main looper runs.
 */
public final class c {
    public static final float MIN_ZOOM = 2.0f;
    public static final float MAX_ZOOM = 21.0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final v uiSettings = new v();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = 1;
    private boolean myLocationEnabled = false;
    private l locationSource = null;
    private boolean sourceActive = false;
    private i clickListener = null;
    private j loadedCallback = null;
    private k myLocationButtonListener = null;
    private Location myLocation = null;

    public void a(int type) {
        mapType = type;
    }

    public v e() {
        return uiSettings;
    }

    public void a(i listener) {
        clickListener = listener;
    }

    public void a(final j callback) {
        loadedCallback = callback;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadedCallback == callback) {
                        callback.a();
                    }
                }
            });
        }
    }

    public void a(k listener) {
        myLocationButtonListener = listener;
    }

    public void a(l source) {
        deactivateSource();
        locationSource = source;
        activateSource();
    }

    public void a(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateSource();
        } else {
            deactivateSource();
        }
    }

    /** moveCamera */
    public void a(a update) {
        camera = clamp(update.position);
    }

    /** animateCamera: there is no animation, so the camera is there at once. */
    public void b(a update) {
        camera = clamp(update.position);
    }

    public CameraPosition b() {
        return camera;
    }

    public float c() {
        return MAX_ZOOM;
    }

    public float d() {
        return MIN_ZOOM;
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.b));
        return new CameraPosition(position.a, zoom, position.c, position.d);
    }

    private void activateSource() {
        if (myLocationEnabled && locationSource != null && !sourceActive) {
            sourceActive = true;
            locationSource.a(new m() {
                @Override
                public void a(Location location) {
                    myLocation = location;
                }
            });
        }
    }

    private void deactivateSource() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.a();
        }
    }
}
