/*
 * Opens the full map screen with preview extras and checks that its camera starts at the given
 * position, that the my-location button returns there, that a committed setting reaches the open
 * screen, and how the screen's client is registered with the service.
 */
package jp.solretia.onboard.camera;

import static org.junit.Assert.*;

import android.content.Intent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the full map screen. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Every opening gets tilt 30, map mode 1 and azimuth 0; only position, zoom and bearing vary,
     * and the host is pumped before the activity is returned.
     */
    private MapActivity open(ServiceHost host, double latitude, double longitude, float zoom, float bearing) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), jp.solretia.onboard.camera.release.MapActivity.class);
        intent.putExtra("preview", true);
        intent.putExtra("zoom", zoom);
        intent.putExtra("bearing", bearing);
        intent.putExtra("tilt", 30f);
        intent.putExtra("mapmode", 1);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("azimuth", 0f);
        MapActivity activity = Robolectric.buildActivity(jp.solretia.onboard.camera.release.MapActivity.class, intent).setup().get();
        host.pump();
        return activity;
    }

    @Test
    public void opensAtTheGivenPositionRecentresAndFollowsTheSettings() {
        ServiceHost host = new ServiceHost();
        CameraPosition first = open(host, 35.5, 139.5, 16f, 90f).googleMap.getCameraPosition();
        assertEquals(35.5, first.target.latitude, 1e-6);
        assertEquals(139.5, first.target.longitude, 1e-6);
        assertEquals(16f, first.zoom, 0);
        assertEquals(90f, first.bearing, 0);

        // The second screen shares the host with the first, and its own extras must still set its
        // camera.
        MapActivity activity = open(host, 43.0, 141.25, 12f, 0f);
        CameraPosition second = activity.googleMap.getCameraPosition();
        assertEquals(43.0, second.target.latitude, 1e-6);
        assertEquals(12f, second.zoom, 0);

        activity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 10), 12f, 0, 0)));
        // With the camera moved to 10, 10, the handler must return true and recentre on the
        // intent's position, 43.0 and 141.25.
        assertTrue(activity.onMyLocationButtonClick());
        assertEquals(43.0, activity.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(141.25, activity.googleMap.getCameraPosition().target.longitude, 1e-6);
        PreferenceStore store = activity.app.getStorageManager();
        // Changing the store's saved value and committing must, after a pump, show in the open
        // screen's settings.
        store.saved.mapButtonPosition = "right";
        store.commit();
        host.pump();
        assertEquals("right", activity.settings.mapButtonPosition);

        // The service keys its clients by the activity controller's sessionId; this screen's entry
        // must have flags 2 and be linked.
        ClientBinderRecipient client = (ClientBinderRecipient) host.service.clients.get(activity.controller.sessionId);
        assertEquals(2, client.clientFlags);
        assertTrue(client.linked);
    }
}
