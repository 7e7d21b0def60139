/*
 * Builds one CameraService and routes every bindService for it to that instance's binder. Callers
 * pump after each step that may post to the main looper, add a window or call startService, and
 * runFor also advances the clock. The show step remembers which surface callbacks it has fired, so
 * a second pump never creates a surface twice. The static helpers make the record folder and fill
 * it with finished pairs, moving the shared system clock as they go.
 */
package jp.solretia.onboard.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.solretia.common.codec.TimeStamp;
import jp.solretia.onboard.camera.release.CameraService;

/**
 * Plays the system's part for the recorder service under Robolectric: creates it, hands its
 * binder to bindService, delivers the intents that startService queues to onStartCommand, and
 * creates the surfaces of the windows it shows.
 */
public class ServiceHost {
    public final ServiceController<CameraService> controller;
    public final CameraService service;
    /**
     * Callbacks already given surfaceCreated; never cleared, so each surface is created at most
     * once in the host's life.
     */
    private final Set<SurfaceHolder.Callback> shown = new HashSet<SurfaceHolder.Callback>();

    public ServiceHost() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate only; onBind and onStartCommand are driven by hand.
        controller = Robolectric.buildService(CameraService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CameraService.class), service.onBind(new Intent()));
    }

    /** Runs the main looper and every queued start command until both are empty. */
    public void pump() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Each round idles the looper, creates any new window surfaces, idles again for what that
        // posted, then hands one queued start intent to onStartCommand; it ends only when none is
        // left, since each command may queue more.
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
            // Flags and start id are always 0.
            service.onStartCommand(intent, 0, 0);
        }
    }

    /** Creates each surface of the view tree once, as the window system does when it shows. */
    public void show(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            // Iterates over a copy, since a callback may add or remove callbacks while it runs.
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

    /** Lets the given time pass on the main looper in 200 ms steps, pumping after each. */
    public void runFor(int millis) {
        // Rounds up to whole steps: 1000 gives 5 steps, while 300 gives 2, so 400 ms pass.
        for (int t = 0; t < millis; t += 200) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            pump();
        }
    }

    /** The default record folder, "*1|OnboardCamera". */
    public static File recordDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "OnboardCamera");
        // mkdirs leaves an existing folder as it is, so this can be called repeatedly.
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes a finished pair as the recorder does: a .jwoc track of the given number of 200 ms
     * entries, the latitude rising by 0.001 each entry from 35 at longitude 139, and a sparse .mp4.
     */
    public static void recordedPair(File dir, String stem, long startMillis, int entries, long videoBytes) throws IOException {
        TimeStamp start = TimeStamp.forUtc().setMillis(startMillis);
        RecordFile track = RecordFile.create(new File(dir, stem + ".jwoc"), start);
        track.setValues(35f, 139f, 0f, 0f);
        track.begin(start.toPacked(), SystemClock.elapsedRealtime());
        for (int i = 1; i <= entries; i++) {
            track.setValues(35f + i * 0.001f, 139f, 0f, 0f);
            // Advancing the shared clock by 200 ms before each nextTickDelay yields one entry per
            // step; 5 entries end at latitude 35.005 and move the clock 1000 ms for every later
            // caller.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            track.nextTickDelay();
        }
        track.stopRecording();
        track.close();
        try (RandomAccessFile video = new RandomAccessFile(new File(dir, stem + ".mp4"), "rw")) {
            // setLength sets the size without writing any contents.
            video.setLength(videoBytes);
        }
    }
}
