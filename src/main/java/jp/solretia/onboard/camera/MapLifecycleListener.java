package jp.solretia.onboard.camera;

/**
 * Registered in onCreate; MapReadyListener behaves the same and is registered from onResume.
 */
class MapLifecycleListener implements com.google.android.gms.maps.l {
    final MapActivity activity;

    MapLifecycleListener(final MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.maps.m locationSource) {
        activity.activateLocation(locationSource);
    }

    @Override
    public void a() {
        activity.deactivateLocation();
    }
}
