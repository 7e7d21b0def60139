/*
 * Forwards the map's location-source activation and deactivation to the owning frame, which
 * installs this adapter when it first obtains the map during its creation.
 */
package jp.solretia.onboard.camera;

import com.google.android.gms.maps.LocationSource;

// 地図アクティベートリスナ(作成時用)
class ActivateOnCreateListener implements LocationSource {
    final OnboardMapFrame owner;
    ActivateOnCreateListener(OnboardMapFrame owner) {
        this.owner = owner;
    }
    // デアクティベート
    @Override
    public void deactivate() {
        owner.onDeactivate();
    }
    // アクティベート
    @Override
    public void activate(LocationSource.OnLocationChangedListener source) {
        owner.onActivate(source);
    }
}
