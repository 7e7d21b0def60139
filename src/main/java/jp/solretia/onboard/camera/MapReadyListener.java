package jp.solretia.onboard.camera;

/**
 * Same forwarding as MapLifecycleListener, registered when onResume obtains the map.
 */
class MapReadyListener implements com.google.android.gms.maps.l {
    final MapActivity activity;

    MapReadyListener(final MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.maps.m locationSource) {
        // The source is kept only if the map already exists.
        activity.activateLocation(locationSource);
    }

    @Override
    public void a() {
        activity.deactivateLocation();
    }
}
