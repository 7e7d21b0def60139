package jp.solretia.onboard.camera;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solretia.onboard.camera.release.*;

@RunWith(RobolectricTestRunner.class)
public class ScreensSmokeTest {
    @Test public void list() { ServiceHost h = new ServiceHost(); Robolectric.buildActivity(jp.solretia.onboard.camera.release.ListActivity.class).setup(); h.pump(); }
    @Test public void map() { ServiceHost h = new ServiceHost(); Robolectric.buildActivity(jp.solretia.onboard.camera.release.MapActivity.class).setup(); h.pump(); }
    @Test public void settings() { ServiceHost h = new ServiceHost(); Robolectric.buildActivity(jp.solretia.onboard.camera.release.SettingActivity.class).setup(); h.pump(); }
    @Test public void camera() { ServiceHost h = new ServiceHost(); Robolectric.buildActivity(CameraActivity.class).setup(); h.pump(); System.out.println("clients=" + h.service.clients.size()); }
}
