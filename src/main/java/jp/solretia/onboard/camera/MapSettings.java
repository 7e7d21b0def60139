/*
 * Holds five map view settings and stores them in a named private SharedPreferences file. The
 * constructor and load both start from fixed defaults, so a missing key keeps its default. save
 * replaces the file's whole contents with the current fields.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.content.SharedPreferences;

public class MapSettings {
    public int viewMode;
    public float zoom;
    public float bearing;
    public float tilt;
    public int mapMode;
    protected String prefsName;

    public MapSettings(String name) {
        prefsName = name;
        resetDefaults();
    }

    /**
     * Defaults are view mode 1, zoom 15, bearing 0, tilt 45 and map mode 1.
     */
    public void resetDefaults() {
        viewMode = 1;
        zoom = 15;
        bearing = 0;
        tilt = 45;
        mapMode = 1;
    }

    public void load(Context context) {
        resetDefaults();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            viewMode = prefs.getInt("view_mode", viewMode);
            zoom = prefs.getFloat("zoom", zoom);
            bearing = prefs.getFloat("bearing", bearing);
            tilt = prefs.getFloat("tilt", tilt);
            mapMode = prefs.getInt("map_mode", mapMode);
        }
        catch (ClassCastException e) {
            // If a key was stored with another type, its getter throws ClassCastException. Every
            // field then falls back to its default, and values read before the failure are
            // discarded too.
            resetDefaults();
        }
    }

    public void save(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first removes any key other than these five from the file.
        editor.clear();

        editor.putInt("view_mode", viewMode);
        editor.putFloat("zoom", zoom);
        editor.putFloat("bearing", bearing);
        editor.putFloat("tilt", tilt);
        editor.putInt("map_mode", mapMode);

        // commit writes synchronously and returns whether it succeeded, and that result is not
        // checked here.
        editor.commit();
    }
}
