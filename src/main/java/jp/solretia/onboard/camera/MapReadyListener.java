/*
 * Location source that MapActivity.onResume installs when the map is obtained there: activation
 * passes the map's listener to activateLocation, and deactivation clears it.
 */
package jp.solretia.onboard.camera;

import com.google.android.gms.maps.LocationSource;

class MapReadyListener implements LocationSource {
    final MapActivity activity;

    MapReadyListener(final MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener locationSource) {
        activity.activateLocation(locationSource);
    }

    @Override
    public void deactivate() {
        activity.deactivateLocation();
    }
}
