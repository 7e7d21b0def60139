package jp.solretia.onboard.camera;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Forwards location updates from the location client to a LocationThread.
 */

class LocationForwarder implements LocationListener {

	/** The location thread on which to forward callbacks */
	final LocationThread owner;
	
	/**
	 * Constructor to store our target object.
	 * 
	 * @param owner the LocationThread on which to forward callbacks
	 */
	LocationForwarder(LocationThread owner) {
		// Both listener interfaces declare onLocationChanged(Location). This object takes the
		// play-services callbacks and passes them to updateFromLocation.
		this.owner = owner;
	}

	/**
	 * New location callback.
	 * 
	 * @param location the new location information
	 */
	@Override
	public void onLocationChanged(Location location) {
		this.owner.updateFromLocation(location);
	}
}
