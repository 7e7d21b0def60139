/*
 * Checks the record list screen on two recorded pairs made before each test, one and two hours
 * old, each a .jwoc control file with an .mp4 video. It covers the rows, sizes and total against
 * the default 8 GB limit, the empty-folder message, deleting a checked pair after confirming, the
 * play intent, and checked boxes coming back after the saved state goes through a Parcel.
 */
package jp.solretia.onboard.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.solretia.onboard.camera.release.PlayActivity;

/** Jobs 8 to 10: the record list. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private File dir;
    private ServiceHost host;

    @Before
    public void recordTwoPairs() throws Exception {
        dir = ServiceHost.recordDir();
        long now = System.currentTimeMillis();
        // The second pair is the newer and has 5 MiB of video (5L << 20 bytes), so it is listed
        // first; the first pair has 3 MiB.
        ServiceHost.recordedPair(dir, "20240101_000000", now - 7200000L, 10, 3L << 20);
        ServiceHost.recordedPair(dir, "20240101_010000", now - 3600000L, 25, 5L << 20);
        host = new ServiceHost();
    }

    private ListActivity open() {
        ListActivity activity = Robolectric.buildActivity(jp.solretia.onboard.camera.release.ListActivity.class).setup().get();
        host.pump();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsARowForEachPairWithTheTotalAndLimit() {
        ListActivity activity = open();
        TableLayout table = activity.findViewById(ViewIds.tableList);
        assertEquals(2, table.getChildCount());
        View newest = table.getChildAt(0);
        assertEquals("0:00:05", text(newest, ViewIds.textDuration));
        // 5L << 20 is 5,242,880 bytes, shown as 5.00 MB, so a megabyte here is 1,048,576 bytes.
        assertEquals("5.00 MB", text(newest, ViewIds.textFileSize));
        assertEquals("0:00:02", text(table.getChildAt(1), ViewIds.textDuration));
        // The two videos hold 8 MiB, about 0.0078 GiB, and the expected total text is 0.007 GB.
        assertEquals("Total 0.007 GB", ((TextView) activity.findViewById(ViewIds.textSize)).getText().toString());
        // 8 is the default record limit the settings load fills in.
        assertEquals("Limit 8 GB", ((TextView) activity.findViewById(ViewIds.textLimit)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(ViewIds.textNoData).getVisibility());
    }

    @Test
    public void showsNoDataWhenTheFolderIsEmpty() {
        for (File file : dir.listFiles()) {
            file.delete();
        }
        ListActivity activity = open();
        assertEquals(0, ((TableLayout) activity.findViewById(ViewIds.tableList)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.textNoData).getVisibility());
    }

    @Test
    public void deletesTheCheckedPairAfterConfirmation() {
        ListActivity activity = open();
        ((Spinner) activity.findViewById(ViewIds.spinnerMode)).setSelection(1);
        // Spinner item 1 is selected and the host pumped before any row's delete box is clicked.
        host.pump();
        TableLayout table = activity.findViewById(ViewIds.tableList);
        // Row 1 is the older pair, so that pair is deleted once the positive button of the latest
        // alert dialog is clicked.
        table.getChildAt(1).findViewById(ViewIds.checkDelete).performClick();
        activity.findViewById(ViewIds.buttonDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();

        // Both files of the pair go, while the other pair's video is kept and its row, 0:00:05,
        // stays as the only row.
        assertFalse(new File(dir, "20240101_000000.jwoc").exists());
        assertFalse(new File(dir, "20240101_000000.mp4").exists());
        assertTrue(new File(dir, "20240101_010000.mp4").exists());
        assertEquals(1, table.getChildCount());
        assertEquals("0:00:05", text(table.getChildAt(0), ViewIds.textDuration));
    }

    @Test
    public void playButtonOpensThePlayerWithTheRecording() {
        ListActivity activity = open();
        TableRow newest = (TableRow) ((TableLayout) activity.findViewById(ViewIds.tableList)).getChildAt(0);
        newest.findViewById(ViewIds.buttonPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the control and video paths of the newest pair and a key, whose value is
        // only checked to be present.
        assertEquals(new File(dir, "20240101_010000.jwoc").getPath(), play.getStringExtra("control_filepath"));
        assertEquals(new File(dir, "20240101_010000.mp4").getPath(), play.getStringExtra("video_filepath"));
        assertNotNull(play.getStringExtra("key"));
    }

    @Test
    public void checkedRowsSurviveAStateParcelledAcrossProcesses() {
        ActivityController<jp.solretia.onboard.camera.release.ListActivity> first =
                Robolectric.buildActivity(jp.solretia.onboard.camera.release.ListActivity.class).setup();
        host.pump();
        ((Spinner) first.get().findViewById(ViewIds.spinnerMode)).setSelection(1);
        host.pump();
        ((TableLayout) first.get().findViewById(ViewIds.tableList)).getChildAt(0).findViewById(ViewIds.checkDelete).performClick();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // Writing the Bundle to a Parcel and reading it back with the test's class loader keeps
        // only what parcels, as a restore in a new process would.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());

        // No host.pump() runs after this setup, yet row 0 must already be checked and row 1 not.
        ListActivity again = Robolectric.buildActivity(jp.solretia.onboard.camera.release.ListActivity.class).setup(restored).get();
        TableLayout table = again.findViewById(ViewIds.tableList);
        assertTrue(((CheckBox) table.getChildAt(0).findViewById(ViewIds.checkDelete)).isChecked());
        assertFalse(((CheckBox) table.getChildAt(1).findViewById(ViewIds.checkDelete)).isChecked());
    }
}
