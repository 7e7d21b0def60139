/*
 * Robolectric tests of the recorder service, each on its own ServiceHost. Clients bind through the
 * binder from onBind. Record start and stop go straight to the release receiver, and a pump after
 * each lets queued looper work and start commands reach the service before its fields are read.
 * Location and heading are fed in through the shadow LocationManager and SensorManager, and the
 * track is read back with RecordFile. The storage limit is committed through PreferenceStore
 * before the host is built.
 */
package jp.solretia.onboard.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import jp.solretia.common.codec.TimeStamp;

import jp.solretia.onboard.camera.release.CameraActivity;

/** Jobs 18 to 24: the recorder service. */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A client that keeps every state the service sends and ignores the other callbacks, so a test
     * can see that resume reached it.
     */
    private static class Client extends CameraClientStub {
        final List<CameraState> states = new ArrayList<CameraState>();

        @Override
        public void onStop() {
        }

        @Override
        public void onStateChanged(CameraState state) {
            states.add(state);
        }

        @Override
        public void onRecordListChanged(RecordList list) {
        }
    }

    /**
     * Calls the release receiver directly instead of sending a broadcast, then pumps, so whatever
     * the receiver posts or starts is handled before the caller asserts.
     */
    private void broadcast(ServiceHost host, String action) {
        new jp.solretia.onboard.camera.release.CameraService.Receiver().onReceive(app, new Intent(action));
        host.pump();
    }

    @Test
    public void clientsGetIdsAndAreReleasedOnDisconnectOrDeath() throws Exception {
        ServiceHost host = new ServiceHost();
        CameraService service = CameraServiceStub.asInterface(host.service.onBind(new Intent()));
        Client preview = new Client();
        long first = service.connect(1, preview);
        long second = service.connect(9, new Client());
        assertNotEquals(first, second);
        assertEquals(2, host.service.clients.size());
        assertTrue(host.service.clients.isLongKeyed());
        service.resume(first);
        // Resume's effects are checked only after a pump, which runs what it queued on the main
        // looper.
        host.pump();
        assertTrue(host.service.previewActive);
        assertFalse(preview.states.isEmpty());

        service.disconnect(first);
        assertEquals(1, host.service.clients.size());
        ((ClientBinderRecipient) host.service.clients.get(second)).binderDied();
        assertTrue(host.service.clients.isEmpty());
    }

    @Test
    public void notificationFollowsTheStateAndOpensTheCameraScreen() throws Exception {
        ServiceHost host = new ServiceHost();
        CameraService service = CameraServiceStub.asInterface(host.service.onBind(new Intent()));
        service.resume(service.connect(1, new Client()));
        host.pump();
        // The notification given to startForeground; with a client resumed, it shows the ready
        // text.
        Notification ready = shadowOf(host.service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.text_cameranotification_ready), ready.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(ready.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), tap.getComponent().getClassName());

        broadcast(host, AbstractCameraService.ACTION_RECORD_START);
        // Once recording starts, the notification under id 100 carries the recording text.
        Notification recording = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals(app.getString(R.string.text_cameranotification_recording), recording.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void startAndStopBroadcastsRecordAPairHoldingTheLocationFixes() throws Exception {
        // Both sensors are added before the host is built and recording starts, so the service can
        // find a default accelerometer and magnetometer.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ServiceHost host = new ServiceHost();
        broadcast(host, AbstractCameraService.ACTION_RECORD_START);
        assertTrue(host.service.recording);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        // 35.5 and 139.25 are exact in float, so the float comparisons below can match them
        // exactly.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 9.8f, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {-30, 0, -40}).build());
        // Polls up to 500 times, sleeping 10 ms and pumping each time (about 5 s at most), until
        // the state shows the fix's latitude and a nonzero azimuth.
        for (int i = 0; i < 500 && (host.service.cameraState.latitude != 35.5f || host.service.cameraState.azimuth == 0); i++) {
            Thread.sleep(10);
            host.pump();
        }
        // Ten 200 ms steps of main-looper time, so the track gains entries to check.
        host.runFor(2000);
        assertEquals(35.5, host.service.cameraState.latitude, 1e-4);
        assertEquals(139.25, host.service.cameraState.longitude, 1e-4);
        float azimuth = host.service.cameraState.azimuth;
        assertNotEquals(0, azimuth, 1e-4);

        String video = shadowOf(host.service.cameraSession.mediaRecorder).getOutputPath();

        broadcast(host, AbstractCameraService.ACTION_RECORD_STOP);
        assertFalse(host.service.recording);
        File[] files = host.service.recordDir.listFiles();
        assertEquals(1, files.length);
        // The track's name without its extension is eight digits, an underscore and six digits,
        // and the video path captured before stop must share that stem.
        String stem = files[0].getName().replace(".jwoc", "");
        assertTrue(stem.matches("\\d{8}_\\d{6}"));
        assertEquals(new File(host.service.recordDir, stem + ".mp4").getPath(), video);
        RecordFile track = RecordFile.openExisting(files[0]);
        assertEquals(2, track.status);
        // A 512-byte header, then 16 bytes per 200 ms of elapsed time: an elapsedTime of 2000
        // gives 10 entries, so a dataSize of 672.
        assertEquals(16, (track.dataSize - 512) / (track.elapsedTime / 200));
        // Seeking to the end reads the last entry, which must hold the fix and the azimuth
        // captured above.
        track.seekTo(track.elapsedTime);
        assertEquals(35.5f, track.latitude, 1e-4);
        assertEquals(139.25f, track.longitude, 1e-4);
        assertEquals(azimuth, track.azimuth, 1e-4);
    }

    @Test
    public void aFailedBlockWriteIsReportedAgainWithoutWritingPastTheBlock() throws Exception {
        TimeStamp start = TimeStamp.forUtc();
        RecordFile track = RecordFile.create(new File(ServiceHost.recordDir(), "failing.jwoc"), start);
        assertTrue(track.begin(start.toPacked(), SystemClock.elapsedRealtime()));
        // Closing the underlying file makes every later write fail.
        track.accessFile.close();
        // 32 steps of 200 ms (6400 ms) bring the track to its block write, which reports -1; one
        // more step must report -1 again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(32 * 200));
        assertEquals(-1, track.nextTickDelay());
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        assertEquals(-1, track.nextTickDelay());
    }

    /**
     * Commits the limit in gigabytes before any host is built, so the service reads it from the
     * start.
     */
    private PreferenceStore limitTo(int gigabytes) {
        PreferenceStore store = ((BaseApplication) app).getStorageManager();
        store.init();
        store.saved.recordLimit = gigabytes;
        store.commit();
        return store;
    }

    @Test
    public void pastTheLimitTheOldestFinishedPairIsDeleted() throws Exception {
        limitTo(1);
        File dir = ServiceHost.recordDir();
        long now = System.currentTimeMillis();
        // Three finished pairs, 3, 2 and 1 hours old, each with a 400 MiB (419,430,400-byte)
        // video: 1200 MiB in all is over a 1 GB limit, and dropping pair0 leaves 800 MiB.
        for (int i = 0; i < 3; i++) {
            ServiceHost.recordedPair(dir, "pair" + i, now - (3 - i) * 3600000L, 5, 400L << 20);
        }
        ServiceHost host = new ServiceHost();
        broadcast(host, AbstractCameraService.ACTION_RECORD_START);
        assertFalse(new File(dir, "pair0.jwoc").exists());
        assertFalse(new File(dir, "pair0.mp4").exists());
        assertTrue(new File(dir, "pair1.jwoc").exists());
        assertTrue(new File(dir, "pair2.mp4").exists());
        assertTrue(host.service.recording);
    }

    @Test
    public void aZeroLimitMeansNoLimitToTheRecorder() throws Exception {
        // A limit of 0 must neither block nor stop recording: after 1 s it is still on, with
        // recordError 0.
        limitTo(0);
        ServiceHost host = new ServiceHost();
        broadcast(host, AbstractCameraService.ACTION_RECORD_START);
        host.runFor(1000);
        assertTrue(host.service.recording);
        assertEquals(0, host.service.cameraSession.recordError);
    }
}
