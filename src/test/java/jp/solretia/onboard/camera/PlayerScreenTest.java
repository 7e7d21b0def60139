/*
 * Opens the player on a recorded pair whose video ShadowMediaPlayer reports as 10 s long, and
 * drives it through play, pause, seeks, a view swap and the map button. The track on the mini map
 * is checked through the camera latitude: 35.010 at 2 s and 35.030 at 6 s. The second test covers
 * a missing control file, a video that prepares only when told, and a seek that never completes
 * until an error arrives.
 */
package jp.solretia.onboard.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.solretia.onboard.camera.release.MapActivity;

/** Job 11: the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private ServiceHost host;

    /** Opens the player on a recorded pair whose video prepares after the given delay (-1: never by itself). */
    private PlayActivity open(String control, int preparationDelay) throws Exception {
        File dir = ServiceHost.recordDir();
        ServiceHost.recordedPair(dir, "20240101_000000", System.currentTimeMillis() - 60000, 50, 1L << 20);
        File video = new File(dir, "20240101_000000.mp4");
        // MediaInfo gives this exact path a 10000 ms duration and the given preparation delay, so
        // the player shows 00:00:10 as the length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, preparationDelay));
        host = new ServiceHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), jp.solretia.onboard.camera.release.PlayActivity.class);
        intent.putExtra("key", "20240101_000000");
        intent.putExtra("control_filepath", new File(dir, control).getPath());
        intent.putExtra("video_filepath", video.getPath());
        PlayActivity activity = Robolectric.buildActivity(jp.solretia.onboard.camera.release.PlayActivity.class, intent).setup().get();
        host.pump();
        return activity;
    }

    /**
     * Calls the bar's listener in the order a drag would, start, progress with fromUser true,
     * stop; the progress value is in seconds, so 6 lands at 6000 ms.
     */
    private static void seekTo(PlayActivity activity, int seconds) {
        SeekBar seek = activity.findViewById(R.id.seekPreview);
        SeekBar.OnSeekBarChangeListener user = shadowOf(seek).getOnSeekBarChangeListener();
        user.onStartTrackingTouch(seek);
        user.onProgressChanged(seek, seconds, true);
        user.onStopTrackingTouch(seek);
    }

    @Test
    public void playsTheRecordingWithItsTrackOnTheMiniMap() throws Exception {
        PlayActivity activity = open("20240101_000000.jwoc", 0);
        host.runFor(2000);
        TextView info = activity.findViewById(R.id.textPlayInfo);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals("00:00:02 / 00:00:10", info.getText().toString());
        // Two seconds into playback the map centre is on the track point at 35.010.
        assertEquals(35.010, activity.mapView.map.getCameraPosition().target.latitude, 1e-4);

        activity.findViewById(R.id.buttonPlay).performClick();
        host.pump();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.framePause).getVisibility());

        seekTo(activity, 6);
        host.runFor(2200);
        // The player was paused before the seek, so after 2200 ms it still sits at exactly 6000
        // ms.
        assertEquals(6000, activity.mediaPlayer.getCurrentPosition());
        assertEquals("00:00:06 / 00:00:10", info.getText().toString());
        assertEquals(35.030, activity.mapView.map.getCameraPosition().target.latitude, 1e-4);

        int videoTop = ((FrameLayout.LayoutParams) activity.previewSurface.getLayoutParams()).topMargin;
        int mapTop = ((FrameLayout.LayoutParams) activity.mapView.getLayoutParams()).topMargin;
        assertNotEquals(videoTop, mapTop);
        activity.findViewById(R.id.buttonViewMode).performClick();
        host.pump();
        assertEquals(mapTop, ((FrameLayout.LayoutParams) activity.previewSurface.getLayoutParams()).topMargin);

        activity.findViewById(R.id.buttonMapShow).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the latitude of the current track point, 35.030 at 6 s.
        assertEquals(35.030, map.getDoubleExtra("latitude", 0), 1e-4);
    }

    @Test
    public void aTapBeforeTheVideoIsReadyChangesNothingAndAnErrorEndsTheSeekInFlight() throws Exception {
        // With no control file, a play tap must leave the play frame showing.
        PlayActivity missing = open("missing.jwoc", 0);
        missing.findViewById(R.id.buttonPlay).performClick();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.framePlay).getVisibility());

        // A delay of -1 keeps the video from preparing by itself; invokePreparedListener prepares
        // it after the tap.
        PlayActivity activity = open("20240101_000000.jwoc", -1);
        activity.findViewById(R.id.buttonPlay).performClick();
        shadowOf(activity.mediaPlayer).invokePreparedListener();
        host.pump();
        TextView info = activity.findViewById(R.id.textPlayInfo);
        // Once prepared, playback runs from 0 of 10 s.
        assertEquals("00:00:00 / 00:00:10", info.getText().toString());
        assertTrue(activity.mediaPlayer.isPlaying());

        // A seek delay of -1 keeps the seek from completing, so the error call, what 1 and extra
        // 0, is what ends it; the text and the bar must then show the 6 s target.
        shadowOf(activity.mediaPlayer).setSeekDelay(-1);
        seekTo(activity, 6);
        shadowOf(activity.mediaPlayer).invokeErrorListener(1, 0);
        host.pump();
        assertEquals("00:00:06 / 00:00:10", info.getText().toString());
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.seekPreview)).getProgress());
    }
}
