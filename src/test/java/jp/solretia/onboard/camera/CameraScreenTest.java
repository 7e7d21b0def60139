/*
 * Drives the camera screen under Robolectric with a ServiceHost, checking that opening binds one
 * client and starts the preview and that closing unbinds it. The record test checks the
 * elapsed-time text and the control file left behind; the view mode test checks the swapped
 * margins, the overlay window position and that the mode comes back on the next start. The mini
 * map tests check the start at the last known GPS fix, zooming up to the map's maximum and
 * following after a pause, and the last test checks the intents of the map, list and settings
 * buttons.
 */
package jp.solretia.onboard.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jp.solretia.onboard.camera.release.CameraActivity;
import jp.solretia.onboard.camera.release.ListActivity;
import jp.solretia.onboard.camera.release.MapActivity;
import jp.solretia.onboard.camera.release.SettingActivity;

/** Jobs 3 to 7: the camera screen with its service, record button, view swap and mini map. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private ServiceHost host;
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void open() {
        Context app = RuntimeEnvironment.getApplication();
        // The last known GPS fix is set before the activity is built, so the mini map can start at
        // 35.25, 139.5 as the mini map test expects.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.25);
        fix.setLongitude(139.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The host exists before setup, and setup is followed by host.pump() before any assert
        // reads the service's state.
        host = new ServiceHost();
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        host.pump();
    }

    @Test
    public void opensBoundToTheServiceWithThePreviewRunning() {
        assertEquals(1, host.service.clients.size());
        assertTrue(host.service.previewActive);
        assertSame(host.service.cameraSession, activity.app.recorder);
        assertNotNull(activity.state);

        // Going through pause, stop and destroy and pumping again must bring the client count down
        // to zero.
        controller.pause().stop().destroy();
        host.pump();
        assertEquals(0, host.service.clients.size());
    }

    /**
     * Native graphics mode makes measureText and the laid-out widths real numbers, which the width
     * and edge asserts below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordButtonStartsAndStopsARecordingAndShowsTheElapsedTime() {
        View record = activity.findViewById(ViewIds.buttonRecord);
        TextView info = activity.findViewById(ViewIds.textRecordInfo);
        record.performClick();
        host.pump();
        host.runFor(3000);
        assertTrue(host.service.recording);
        assertEquals("00:00:03", info.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());
        // The info view must be wide enough for the whole time text, and that width must not push
        // the settings button past the root view's right edge.
        assertTrue(info.getWidth() >= info.getPaint().measureText("00:00:03"));
        assertTrue(activity.findViewById(ViewIds.buttonSettings).getRight() <= info.getRootView().getWidth());

        record.performClick();
        host.pump();
        assertFalse(host.service.recording);
        assertEquals(View.INVISIBLE, info.getVisibility());
        File[] files = host.service.recordDir.listFiles();
        assertEquals(1, files.length);
        // The name must be eight digits, an underscore, six digits and .jwoc, and exactly one such
        // file is left per recording.
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.jwoc"));
        RecordFile written = RecordFile.openExisting(files[0]);
        assertEquals(2, written.status);
        // Status 2 and at least 2800 ms elapsed are required; the bound sits 200 ms under the 3000
        // ms that was run.
        assertTrue(written.elapsedTime >= 2800);
    }

    @Test
    public void viewModeButtonSwapsTheRectanglesAndTheModeSurvivesARestart() {
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams) activity.previewView.getLayoutParams();
        FrameLayout.LayoutParams map = (FrameLayout.LayoutParams) activity.mapController.getLayoutParams();
        int videoTop = video.topMargin;
        int mapTop = map.topMargin;
        assertNotEquals(videoTop, mapTop);
        // The window parameters are read once and the same object is checked after each swap, so
        // the session must change it in place.
        WindowManager.LayoutParams window = host.service.cameraSession.windowParams;
        Rect mapRect = new Rect();
        activity.mapController.getGlobalVisibleRect(mapRect);
        assertEquals(0, window.y);

        View swap = activity.findViewById(ViewIds.buttonViewMode);
        swap.performClick();
        host.pump();
        assertEquals(mapTop, video.topMargin);
        assertEquals(videoTop, map.topMargin);
        // After a swap the window's y equals the top of the rectangle the map filled before, the
        // place the video now takes.
        assertEquals(mapRect.top, window.y);
        swap.performClick();
        host.pump();
        assertEquals(0, window.y);
        // Scrolling the preview far out of sight and laying out the overlay again must give a
        // target width of 0; the scroll is reset before the last swap.
        activity.previewView.scrollTo(0, 100000);
        host.service.cameraSession.overlay.requestLayout();
        host.pump();
        assertEquals(0, host.service.cameraSession.targetWidth);
        activity.previewView.scrollTo(0, 0);
        host.service.cameraSession.overlay.requestLayout();
        host.pump();
        // This third swap leaves the swapped layout, so the restarted screen must read a non-zero
        // mode and put the preview at the map's former top margin.
        swap.performClick();
        host.pump();

        controller.pause().stop().destroy();
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        host.pump();
        assertEquals(activity.getSharedPreferences("cameraactivity_state", 0).getInt("view_mode", -1), again.viewMode);
        assertNotEquals(0, again.viewMode);
        assertEquals(mapTop, ((FrameLayout.LayoutParams) again.previewView.getLayoutParams()).topMargin);
    }

    @Test
    public void miniMapFollowsTheServiceLocationAndZoomsWithinTheMapLimits() {
        OnboardMapFrame frame = activity.mapController;
        CameraPosition camera = frame.map.getCameraPosition();
        assertEquals(35.25, camera.target.latitude, 1e-4);
        assertEquals(139.5, camera.target.longitude, 1e-4);

        // Every zoom click below is preceded by 2200 ms of run time; no click is made without that
        // wait.
        host.runFor(2200);
        // camera is the position captured before any click, so zoom is the starting zoom and one
        // click must add exactly 1.
        float zoom = camera.zoom;
        activity.findViewById(ViewIds.buttonMapZoomUp).performClick();
        assertEquals(zoom + 1, frame.map.getCameraPosition().zoom, 1e-4);
        for (int i = 0; i < 30; i++) {
            host.runFor(2200);
            activity.findViewById(ViewIds.buttonMapZoomUp).performClick();
        }
        // Thirty more clicks go past the top, and the zoom must stop at getMaxZoomLevel.
        assertEquals(frame.map.getMaxZoomLevel(), frame.map.getCameraPosition().zoom, 1e-4);

        frame.setLocation(36.0, 140.0, 90f);
        host.runFor(2200);
        // Switching to mode 2 after a new location must centre on 36.0 and turn the map to the
        // 90-degree bearing given to setLocation.
        activity.findViewById(ViewIds.buttonMapMode).performClick();
        assertEquals(2, frame.mapMode);
        assertEquals(36.0, frame.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(90f, frame.map.getCameraPosition().bearing, 0);

        FrameLayout.LayoutParams zoomButtons = (FrameLayout.LayoutParams) activity.findViewById(ViewIds.frameMapZoom).getLayoutParams();
        // Left and bottom gravity matches the default map button position "left" that the settings
        // load writes.
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, zoomButtons.gravity);
    }

    @Test
    public void miniMapStillFollowsAfterAPauseDuringACameraMove() {
        OnboardMapFrame frame = activity.mapController;
        frame.setLocation(36.0, 140.0, 0f);
        // The pause comes right after a location change and lasts 2200 ms, so any camera move that
        // change began falls inside it; after resume a new location must still move the map at
        // once.
        controller.pause();
        host.runFor(2200);
        controller.resume();
        host.pump();
        frame.setLocation(37.0, 141.0, 0f);
        assertEquals(37.0, frame.map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void mapListAndSettingsButtonsOpenTheirScreens() {
        activity.findViewById(ViewIds.buttonMapShow).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries preview true, the current latitude and the mini map's cameraZoom.
        assertTrue(map.getBooleanExtra("preview", false));
        assertEquals(35.25, map.getDoubleExtra("latitude", 0), 1e-4);
        assertEquals(activity.mapController.cameraZoom, map.getFloatExtra("zoom", 0), 0);

        activity.findViewById(ViewIds.buttonList).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(ViewIds.buttonSettings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
