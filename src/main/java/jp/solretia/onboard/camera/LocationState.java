package jp.solretia.onboard.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to manage our persistent state.
 */
public class LocationState {
 	
	/** Latitude of the last position in degrees */
	public double latitude;
	/** Longitude of the last position in degrees */
	public double longitude;

	/** The packed time at which the GPS aiding data was last deleted, 0 if never */
	public long resetDatetime;
	/** The packed time at which the location last changed, 0 if never */
	public long changeDatetime;

	/**
	 * Constructor to set our initial state to default to Greenwich Origin.
	 */
	public LocationState() {
		resetDefaults();
	}
	
	/**
	 * Reset our defaults to Greenwhich Origin.
	 */
	public void resetDefaults() {
		// Use Greenwich as our default position
		this.latitude = 51.4772;
		this.longitude = 0.0;
		this.resetDatetime = 0;
		this.changeDatetime = 0;
	}
	
	/**
	 * Load state from our preferences.
	 */
	public void load(Context context) {
		
		// Start with defaults and override with all values in the data file
		resetDefaults();

		// Open our preference for read
		SharedPreferences preferences = context.getSharedPreferences("location_state", Context.MODE_PRIVATE);
		// Coordinates are stored as float, so a save and load round trip loses double precision. A
		// key holding another type throws ClassCastException, and then every field falls back to
		// the defaults.
		try {
			this.latitude = preferences.getFloat("latitude", (float)this.latitude);
			this.longitude = preferences.getFloat("longitude", (float)this.longitude);
			this.resetDatetime = preferences.getLong("resetDatetime", 0);
			this.changeDatetime = preferences.getLong("changeDatetime", 0);
		} catch (ClassCastException e) {
			resetDefaults();
		}
	}
	
	/**
	 * Save our state to preferences.
	 */
	public void save(Context context) {
		
		// Open our preference for read/write
		SharedPreferences preferences = context.getSharedPreferences("location_state", Context.MODE_PRIVATE);
		// clear() removes every key in the location_state file, including any not rewritten below.
		// commit() writes before it returns.
		SharedPreferences.Editor editor = preferences.edit();
		
		// Delete all existing values, if any
		editor.clear();
		
		// Store our value into our configuration file
		editor.putFloat("latitude", (float)this.latitude);
		editor.putFloat("longitude", (float)this.longitude);
		editor.putLong("resetDatetime", this.resetDatetime);
		editor.putLong("changeDatetime", this.changeDatetime);
		
		// Commit our changes
		editor.commit();
	}
}
