package jp.solretia.onboard.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solretia.onboard.camera.release.CameraService;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    @Test
    public void recordsAPair() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; BaseApplication.debugLogging = true;
        Context app = RuntimeEnvironment.getApplication();
        ServiceHost host = new ServiceHost();
        new CameraService.Receiver().onReceive(app, new Intent(AbstractCameraService.ACTION_RECORD_START));
        host.pump();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.pump();
        }
        System.out.println("state lat=" + host.service.cameraState.focusY + " lon=" + host.service.cameraState.exposure);
        new CameraService.Receiver().onReceive(app, new Intent(AbstractCameraService.ACTION_RECORD_STOP));
        host.pump();
        File dir = host.service.recordDir;
        System.out.println("files=" + Arrays.toString(dir.list()));
        RecordFile rf = RecordFile.openExisting(new File(dir, dir.list()[0]));
        System.out.println("type=" + rf.type + " elapsed=" + rf.elapsedTime + " size=" + rf.dataSize);
        rf.seekTo(rf.elapsedTime);
        System.out.println("vals=" + rf.valueA + "," + rf.valueB + "," + rf.valueC + "," + rf.valueD);
    }
}
