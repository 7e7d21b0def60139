/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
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
public final class GoogleMap {
    public static final float MIN_ZOOM = 2.0f;
    public static final float MAX_ZOOM = 21.0f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = 1;
    private boolean myLocationEnabled = false;
    private LocationSource locationSource = null;
    private boolean sourceActive = false;
    private OnMapClickListener clickListener = null;
    private OnMapLoadedCallback loadedCallback = null;
    private OnMyLocationButtonClickListener myLocationButtonListener = null;
    private Location myLocation = null;

    /**
     * Only stored here, whereas the library redraws the map in the new type.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Never called here, since there is no map to tap, whereas the library calls it on each tap.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    /**
     * A null source leaves no source here, whereas the library returns to its default location
     * provider.
     */
    public void setLocationSource(LocationSource source) {
        deactivateSource();
        locationSource = source;
        activateSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateSource();
        } else {
            deactivateSource();
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = clamp(update.position);
    }

    /** There is no animation, so the camera is there at once. */
    public void animateCamera(CameraUpdate update) {
        camera = clamp(update.position);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Fixed at 21 here, whereas the library's maximum depends on the map type and place.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    private void activateSource() {
        if (myLocationEnabled && locationSource != null && !sourceActive) {
            sourceActive = true;
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        }
    }

    private void deactivateSource() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }
}
