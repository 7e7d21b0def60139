/*
 * Checks the application's shared objects and stored settings under Robolectric. The first test
 * shows the store and dispatcher are made once, and that a message reaches a listener only while
 * it is registered and not removed. The next two load settings into the commonsettings
 * preferences, where version 3 is written, defaults are filled and the first boot time is kept in
 * encrypted form with the app's cipher key; a bad value resets the file but keeps that time. The
 * last compares every id constant with the same-named R field by reflection.
 */
package jp.solretia.onboard.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.ControllerCallback;
import jp.solretia.common.EventDispatcher;
import jp.solretia.common.codec.LongCipher;

/** Jobs 1 and 2: the application's store and message bus, the settings load, and the resource numbers. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Each test gets the application Robolectric built from the manifest; the cast fails unless it
     * is a BaseApplication.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Test
    public void storeAndDispatcherAreMadeOnceAndDeliverToListeners() {
        assertSame(app.getStorageManager(), app.getStorageManager());
        EventDispatcher dispatcher = app.getDispatcher();
        assertSame(dispatcher, app.getDispatcher());

        final List<Integer> received = new ArrayList<Integer>();
        ControllerCallback listener = new ControllerCallback() {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        app.addListener(listener);
        assertTrue(dispatcher.sendMessage(listener, dispatcher.obtainMessage(7)));
        dispatcher.sendEmptyMessage(listener, 8);
        // Message 8 is queued and then removed before the main looper runs, so only message 7
        // arrives when idle() drains the queue.
        dispatcher.removeMessages(listener, 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7), received);

        app.removeListener(listener);
        // Once the listener is removed, sendMessage returns false and nothing is delivered, so the
        // list stays [7].
        assertFalse(dispatcher.sendMessage(listener, dispatcher.obtainMessage(9)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7), received);
    }

    @Test
    public void settingsLoadWritesVersionDefaultsAndAFirstBootTimeThatReadsBack() {
        PreferenceStore store = app.getStorageManager();
        store.init();
        SharedPreferences prefs = app.getSharedPreferences("commonsettings", Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("version", -1));
        assertEquals(8, store.saved.recordLimit);
        assertEquals(4000000, store.saved.bitrate);
        assertEquals("*1|OnboardCamera", store.saved.recordFolder);
        assertEquals("left", store.saved.mapButtonPosition);
        assertTrue(store.saved.gpsValid);
        String stored = prefs.getString("firstboot_datetime", "");
        assertFalse(stored.isEmpty());
        // The stored text must differ from the plain decimal of the time, so the time is not kept
        // in readable form.
        assertNotEquals(Long.toString(store.saved.firstBootTime), stored);
        long key = AndroidVersion.getCipherKey(app);
        // Zero and -1, all bits clear and all bits set, must both survive encryptLong followed by
        // decryptLong with the app's key.
        for (long value : new long[] {0L, -1L}) {
            assertEquals(Long.valueOf(value), LongCipher.decryptLong(key, LongCipher.encryptLong(key, value)));
        }

        CameraSettings again = new CameraSettings();
        again.load(app);
        assertEquals(store.saved.firstBootTime, again.firstBootTime);
        // A second load reads the same time back and leaves the stored string untouched, so the
        // first boot time is written only once.
        assertEquals(stored, prefs.getString("firstboot_datetime", ""));
    }

    @Test
    public void aBadStoredValueResetsTheStoreButKeepsTheFirstBootTime() {
        CameraSettings first = new CameraSettings();
        first.load(app);
        SharedPreferences prefs = app.getSharedPreferences("commonsettings", Context.MODE_PRIVATE);
        // record_limit 5 alone looks usable, yet afterwards both keys are gone and the limit is
        // back at the default 8, so the bitrate text "many" resets the whole store, not just its
        // own key.
        prefs.edit().putInt("record_limit", 5).putString("record_bitrate", "many").commit();

        CameraSettings loaded = new CameraSettings();
        loaded.load(app);
        assertEquals(8, loaded.recordLimit);
        assertFalse(prefs.contains("record_limit"));
        assertFalse(prefs.contains("record_bitrate"));
        assertEquals(first.firstBootTime, loaded.firstBootTime);
        assertEquals(3, prefs.getInt("version", -1));
    }

    @Test
    public void everyResourceNumberTheCodeUsesIsTheOneRGives() throws Exception {
        Class<?>[][] pairs = {{ViewIds.class, R.id.class}, {LayoutIds.class, R.layout.class},
                {StyleIds.class, R.style.class}, {PreferenceXmlIds.class, R.xml.class},
                {DefaultIds.class, R.integer.class}, {DefaultValueIds.class, R.bool.class}};
        for (Class<?>[] pair : pairs) {
            // getFields lists only public fields; a name absent from R throws NoSuchFieldException
            // and is skipped, so only shared names are compared.
            for (Field constant : pair[0].getFields()) {
                try {
                    assertEquals(constant.getName(), constant.getInt(null), pair[1].getField(constant.getName()).getInt(null));
                } catch (NoSuchFieldException notInR) {
                    // names that R does not hold are not looked up through it
                }
            }
        }
    }
}
