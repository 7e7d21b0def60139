/*
 * Robolectric tests that drive the settings screens as a user would, checking that each change
 * lands in the commonsettings preferences and, after a pump, in the service's settings. headers()
 * builds the menu activity, open() starts SettingActivity on one header's fragment alone, tap()
 * clicks a preference's row and returns the dialog it opens, and stored() reads the saved values.
 * Each test has its own ServiceHost, built before any activity so the activities bind to its
 * service. The last test also builds CameraActivity to see a setting take effect.
 */
package jp.solretia.onboard.camera;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.solretia.onboard.camera.release.CameraActivity;
import jp.solretia.onboard.camera.release.SettingActivity;

/** Jobs 13 to 17 and 23: the settings menu, its pages and preferences, applied by the service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A field initializer, so JUnit's new instance per test gives each test a fresh host before
     * any activity is built.
     */
    private final ServiceHost host = new ServiceHost();

    private List<PreferenceActivity.Header> headers() {
        SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
        menu.onBuildHeaders(headers);
        // The menu's list must show exactly one row per header.
        assertEquals(headers.size(), menu.getListView().getCount());
        return headers;
    }

    private PreferenceFragment open(PreferenceActivity.Header header) {
        Intent intent = new Intent(app, SettingActivity.class);
        // These two extras make the activity show only that page, with no header list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, header.fragment);
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        host.pump();
        // The page is taken to be the activity's first fragment.
        return (PreferenceFragment) page.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference's row, as the user does, and returns the dialog it opens. */
    private static AlertDialog tap(PreferenceFragment page, String key) {
        PreferenceScreen screen = page.getPreferenceScreen();
        ListView list = page.getView().findViewById(android.R.id.list);
        // Row i is taken to be preference i, which holds while the screen's top level has no
        // categories; a key not found clicks nothing, and the result is then whatever dialog was
        // shown last, or null.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private SharedPreferences stored() {
        return app.getSharedPreferences("commonsettings", Context.MODE_PRIVATE);
    }

    @Test
    public void menuListsTheThreePagesAndEachOpens() {
        List<PreferenceActivity.Header> headers = headers();
        assertEquals(app.getString(R.string.title_settingactivity_record), app.getString(headers.get(0).titleRes));
        assertEquals(app.getString(R.string.title_settingactivity_other), app.getString(headers.get(1).titleRes));
        assertEquals(app.getString(R.string.title_settingactivity_usage), app.getString(headers.get(2).titleRes));

        // Each page is recognised by a preference it holds, or by the usage text.
        assertNotNull(open(headers.get(0)).findPreference("record_limit"));
        assertNotNull(open(headers.get(1)).findPreference("mapbutton_position"));
        assertEquals(app.getString(R.string.text_usage), open(headers.get(2)).getPreferenceScreen().getPreference(0).getSummary());
    }

    @Test
    public void chosenBitrateAndLimitAreSavedAndTheServiceAppliesThem() {
        PreferenceFragment page = open(headers().get(0));
        // Picks the second bitrate entry, which is saved as the string "2000000" and read by the
        // service as the int 2000000.
        tap(page, "record_bitrate").getListView().performItemClick(null, 1, 1);

        AlertDialog limit = tap(page, "record_limit");
        ((EditText) limit.findViewById(R.id.text_content)).setText("2");
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pump lets the preference change reach the service before its fields are read.
        host.pump();

        assertEquals("2000000", stored().getString("record_bitrate", null));
        assertEquals(2, stored().getInt("record_limit", -1));
        // The summary follows the saved value and adds its unit.
        assertEquals("2 GB", page.findPreference("record_limit").getSummary());
        assertEquals(2000000, host.service.settings.bitrate);
        assertEquals(2, host.service.storageLimitGb);
    }

    @Test
    public void numberPickerKeepsATypedValueWithinItsRange() {
        AlertDialog limit = tap(open(headers().get(0)), "record_limit");
        EditText text = limit.findViewById(R.id.text_content);
        // A typed 150 is replaced at once by 100, the top of the range; minus then gives 99, and
        // text that is not a number is undone, leaving 99 for OK to save.
        text.setText("150");
        assertEquals("100", text.getText().toString());
        limit.findViewById(R.id.button_minus).performClick();
        assertEquals("99", text.getText().toString());
        text.setText("x");
        assertEquals("99", text.getText().toString());
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(99, stored().getInt("record_limit", -1));
    }

    @Test
    public void recordFolderDialogListsTheStoragesAndSavesStorageAndFolder() {
        PreferenceFragment page = open(headers().get(0));
        AlertDialog folder = tap(page, "record_folder");
        ViewGroup table = folder.findViewById(R.id.tableStorage);
        int rows = table.getChildCount();
        // At least three storage rows: the last is the auto2 entry, whose description is checked,
        // and the first shows a non-empty volume name.
        assertTrue(rows >= 3);
        assertEquals(app.getString(R.string.recordfolder_storage_auto2_description),
                ((TextView) table.getChildAt(rows - 1).findViewById(R.id.textStorage)).getText().toString());
        String volume = ((TextView) table.getChildAt(0).findViewById(R.id.textStorage)).getText().toString();
        assertNotEquals("", volume);

        // Choosing the last row with the folder "Drive" saves "*2|Drive", and the service takes
        // the same string.
        table.getChildAt(rows - 1).performClick();
        ((EditText) folder.findViewById(R.id.editFolder)).setText("Drive");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals("*2|Drive", stored().getString("record_folder", null));
        assertEquals("*2|Drive", host.service.settings.recordFolder);
    }

    @Test
    public void otherPageSavesItsChoicesAndTheMapButtonSideMovesOnTheCameraScreen() {
        PreferenceFragment page = open(headers().get(1));
        ListView list = page.getView().findViewById(android.R.id.list);
        // Clicking row 0 turns gps_valid off, and the second map-button entry saves "right".
        list.performItemClick(null, 0, 0);
        tap(page, "mapbutton_position").getListView().performItemClick(null, 1, 1);
        host.pump();
        assertFalse(stored().getBoolean("gps_valid", true));
        assertEquals("right", stored().getString("mapbutton_position", null));
        assertFalse(host.service.settings.gpsValid);

        // A camera screen built after the change and then pumped puts the map zoom frame at the
        // bottom right.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        host.pump();
        FrameLayout.LayoutParams zoom = (FrameLayout.LayoutParams) camera.findViewById(ViewIds.frameMapZoom).getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, zoom.gravity);
    }
}
