package jp.solretia.onboard.camera;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.solretia.onboard.camera.release.CameraActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    @Test
    public void opens() {
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        assertNotNull(c.get().findViewById(ViewIds.buttonRecord));
    }
}
