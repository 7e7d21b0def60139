/*
 * Location source that MapActivity.onCreate installs on the map: the map's activate call passes
 * its listener to activateLocation, and deactivate clears it.
 */
package jp.solretia.onboard.camera;

import com.google.android.gms.maps.LocationSource;

class MapLifecycleListener implements LocationSource {
    final MapActivity activity;

    MapLifecycleListener(final MapActivity activity) {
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
