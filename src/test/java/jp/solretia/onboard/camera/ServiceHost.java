package jp.solretia.onboard.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.solretia.onboard.camera.release.CameraService;

/**
 * Plays the system's part for the recorder service under Robolectric: creates it, hands its
 * binder to bindService, delivers the intents that startService queues to onStartCommand, and
 * creates the surfaces of the windows it shows.
 */
public class ServiceHost {
    public final ServiceController<CameraService> controller;
    public final CameraService service;
    private final Set<SurfaceHolder.Callback> shown = new HashSet<SurfaceHolder.Callback>();

    public ServiceHost() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(CameraService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CameraService.class), service.onBind(new Intent()));
    }

    /** Runs the main looper and every queued start command until both are empty. */
    public void pump() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (;;) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (View window : windows.getViews()) {
                show(window);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            service.onStartCommand(intent, 0, 0);
        }
    }

    /** Creates each surface of the view tree once, as the window system does when it shows. */
    public void show(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new HashSet<SurfaceHolder.Callback>(holder.getCallbacks())) {
                if (shown.add(callback)) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void command(String action) {
        service.onStartCommand(new Intent(action), 0, 0);
        pump();
    }
}
