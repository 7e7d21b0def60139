package jp.solretia.onboard.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import jp.solretia.common.codec.TimeStamp;

/**
 * Class to deal with location changes and generate device orientation.
 */
public class LocationThread extends Thread implements SensorEventListener, GpsStatus.Listener, LocationListener, Handler.Callback,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/** True to use the play-services location client instead of the LocationManager */
	private static boolean USE_FUSED_LOCATION_PROVIDER = false;
	/** True to show a toast for location status changes */
	private static boolean SHOW_GPS_TOASTS = false;

	/** The context we are running in */
	protected Context context = null;
	/** Lock for our state information to protect against concurrent startTracking and stopTracking requests */
	protected Object stateLock = null;
	/** Lock for our handler and running state information that is protected by handleMessage */
	protected Object handlerLock = null;
	
	/** The looper of this thread */
	protected Looper looper = null;
	/** The handler that receives our messages on this thread */
	protected Handler handler = null;
	/** Whether location updates should be tracked */
	protected boolean gpsEnabled = false;
	/** True if sensors that provide orientation are being used */
	protected boolean sensorsEnabled = false;

	/** Persistent part of the state information about our location */
	protected LocationState state = null;
	/** True while tracking is started, only valid inside Message Handler */
	protected boolean configured = false;
	/** Location client connection for Fused Location provider */
	protected LocationClient fusedClient = null;

	/** The sensor for the accelerometer */
	protected Sensor accelerometer = null;
	/** The sensor for the magnetometer */
	protected Sensor magnetometer = null;

	/** The current position (latitude, longitude) */
	protected float[] position = null;
	/** The vector that is used to hold the current accelerometer reading */
	protected float[] accelValues = null;
	/** The vector that is used to hold the current magnetometer reading */
	protected float[] magnetValues = null;
	/** The current device orientation */
	protected float[] orientation = null;

	/** The listener to which to deliver setPositionAndOrientation calls */
	protected VideoRecorder listener = null;
	/** The last output from the listener, or null if nothing has yet been output */
	protected float[] lastOutput = null;

	/** Set to true if the current orientation is landscape, false if portrait */
	protected boolean landscape = false;
	/** The current snap angle for yaw changes (degrees) */
	protected float yawSnap = 0.0f;
	/** The current snap angle for roll changes (degrees) */
	protected float rollSnap = 0.0f;

	/** The history of sensor samples, the first entry holds the filtered sample */
	private OrientationSample[] samples = null;
	/** Number of entries in samples that have data */
	private int sampleCount = 0;

	// Buffers that are reused on each sensor event to avoid frequent runtime GC
	/** Buffer for inclination matrix */
	private float[] inclinationMatrix = new float[16];
	/** Buffer for rotation matrix */
	private float[] rotationMatrix = new float[16];
	/** Buffer for remapped rotation matrix */
	private float[] remappedMatrix = new float[16];
	/** Buffer for orientation values */
	private float[] orientationAngles = new float[3];

	/** Location change listener for use with Fused Location provider */
	private com.google.android.gms.location.LocationListener fusedListener = new LocationForwarder(this);
	
	/**
	 * Set the information needed by this object.
	 * 
	 * @param context the context in which we are running
	 * @param gpsEnabled whether we are to setup GPS handling
	 * @param sensorsEnabled whether we should use sensors to provide device orientation
	 */
	protected LocationThread(Context context, boolean gpsEnabled, boolean sensorsEnabled) {
		// Only sets fields. The looper, handler and tracking begin in startTracking, which can
		// succeed once per instance because a Thread can be started only once.
		super();
		
		// Save our context
		this.setName("Location Thread");
		this.context = context;
		this.stateLock = new Object();
		this.handlerLock = new Object();
		this.looper = null;
		this.handler = null;
		this.gpsEnabled = gpsEnabled;
		this.sensorsEnabled = sensorsEnabled;
		
		// Setup our overall state
		this.state = null;
		this.configured = false;
		this.fusedClient = null;
		
		// Setup our per-tracking state information
		this.accelerometer = null;
		this.magnetometer = null;
		this.position = null;
		this.accelValues = null;
		this.magnetValues = null;
		this.orientation = null;
		this.listener = null;
		this.lastOutput = null;
		this.landscape = false;
		this.yawSnap = 0.0f;
		this.rollSnap = 0.0f;
		
		// Setup the sample buffer
		this.samples = new OrientationSample[32];
		// Slot 0 holds the filtered result and slots 1..31 hold raw history. They are allocated
		// once, so sensor events create no sample objects.
		for (int loop = 0; loop < this.samples.length; loop++) {
			this.samples[loop] = new OrientationSample(this);
		}
		this.sampleCount = 0;
	}
	
	/**
	 * Update our position.
	 * 
	 * @param lat the new latitutde
	 * @param lng the new longitude
	 * @param addTimestamp true to store the current time as the change time in our state, false not to
	 */
	public void updatePosition(double lat, double lng, boolean addTimestamp) {
		// If we do not yet have the location array, create it
		if (this.position == null) {
			// Position is kept as float, about 7 significant digits, so a longitude near 139
			// degrees is held to roughly a couple of metres.
			this.position = new float[2];
		}
		
		// Update our state
		this.state.latitude = lat;
		this.state.longitude = lng;
		if (addTimestamp) {
			this.state.changeDatetime = TimeStamp.forUtc().toPacked();
		}
		
		// Update the current coordinates
		this.position[0] = (float)this.state.latitude;
		this.position[1] = (float)this.state.longitude;
		
		// Hand our information to the listener
		notifyListener();
	}
	
	/**
	 * Update our orientation.
	 * 
	 * @param yaw the original yaw value
	 * @param remapyaw the remapped yaw value, used as the yaw in landscape orientation
	 * @param pitch the pitch value, used to determine if we are looking with a landscape versus a portrait orientation
	 * @param roll the roll value, used (when portrait is active) to snap the rotation
	 */
	public void updateOrientation(float yaw, float remapyaw, float pitch, float roll) {
		
		// Is this the first orientation we know of?
		boolean first = false;
		// The pitch bands give hysteresis. The first reading uses 60..120 degrees; after that,
		// 75..105 is needed to enter landscape and 45..135 to stay there, so pitch near a boundary
		// does not flip the mode. Java % keeps the sign, so a negative pitch always counts as
		// portrait.
		if (this.orientation == null) {
			first = true;
		}

		// If we do not yet have the orientation array, create it
		if (this.orientation == null) {
			this.orientation = new float[2];
		}
				
		// Is this the first orientation information?
		if (first) {
			
			// Project the pitch into the first half-circle - if the projected pitch
			// is in the slice from 60 to 120 degrees we are in landscape position,
			// otherwise in portrait position
			if (!(pitch % 180.0f <= 60.0f) && !(pitch % 180.0f >= 120.0f)) {
				// In landscape mode, we follow the remapped yaw and do not roll
				this.landscape = true;
				// Rounds to the nearest 3 degrees and wraps into 0..357: 359 gives (360.5 / 3) %
				// 120 = 0.17, floor 0, so 0; 4.6 gives 2.03, so 6.
				this.yawSnap = (int) Math.floor((remapyaw + 1.5f) / 3.0f % 120.0f) * 3.0f;
				this.rollSnap = 0;
			} else {
				// In portrait mode, we snap the yaw to 3 degree steps and the roll
				// to quarter turns to agree with gravity
				this.landscape = false;
				this.yawSnap = (int) Math.floor((yaw + 1.5f) / 3.0f % 120.0f) * 3.0f;
				// Rounds roll to the nearest quarter turn: 300 gives 345 / 90 = 3.83, so 270; 320
				// gives 4.06 % 4 = 0.06, so 0.
				this.rollSnap = (int) Math.floor((roll + 45.0f) / 90.0f % 4.0f) * 90.0f;
			}
		} else {
			
			// If we are in portrait orientation, test for changes
			if (this.landscape == false) {
				
				// Switch to landscape only if the projected pitch is in the slice from
				// 75 to 105 degrees
				if (!(pitch % 180.0f <= 75.0f) && !(pitch % 180.0f >= 105.0f)) {
					// In landscape mode, we follow the remapped yaw and do not roll
					this.landscape = true;
					this.yawSnap = (int) Math.floor((remapyaw + 1.5f) / 3.0f % 120.0f) * 3.0f;
					this.rollSnap = 0;
				} else {

					// In portrait mode, we only follow yaw changes of more than 3 degrees
					// and roll changes of more than 60 degrees
					this.landscape = false;
					
					// The offset is taken modulo 360: yaw 2 against snap 357 gives (360 + 2 - 357)
					// % 360 = 5. That is above 3, so the snap becomes 3. Offsets above 357 are
					// drops of under 3 degrees.
					float yawDiff = (360 + yaw - this.yawSnap) % 360;
					if ((yawDiff > 3) && (yawDiff < 357)) {
						this.yawSnap = (int) Math.floor((yaw + 1.5f) / 3.0f % 120.0f) * 3.0f;
					}
					
					float rollDiff = (360 + roll - this.rollSnap) % 360;
					if ((rollDiff > 60) && (rollDiff < 300)) {
						// Quarter turns from the roll offset: 61..139 gives 1, 140..219 gives 2,
						// 220..299 gives 3. For example, 150 gives floor(90 / 80) + 1 = 2, so 180
						// is added.
						float rollTurns = ((float)Math.floor((rollDiff - 60) / 80)) + 1.0f;
						if (rollTurns < 1.0f) {
							rollTurns = 1.0f;
						}
						if (rollTurns > 3.0f) {
							rollTurns = 3.0f;
						}
						// Steps the previous snap by whole quarter turns instead of re-rounding
						// roll.
						this.rollSnap = (this.rollSnap + (int)rollTurns * 90) % 360;
					}
				}
			} else /* (this.landscape == true) */ {
				
				// Stay in landscape as long as the projected pitch is in the slice from
				// 45 to 135 degrees
				if (!(pitch % 180.0f <= 45.0f) && !(pitch % 180.0f >= 135.0f)) {
					// In landscape mode, we only follow remapped yaw changes of more than
					// 3 degrees and do not roll with the device
					this.landscape = true;
					float yawDiff = (360 + remapyaw - this.yawSnap) % 360;
					if ((yawDiff > 3) && (yawDiff < 357)) {
						this.yawSnap = (int) Math.floor((remapyaw + 1.5f) / 3.0f % 120.0f) * 3.0f;
					}
					this.rollSnap = 0;
				} else {
					// In portrait mode, we snap the yaw to 3 degree steps and the roll
					// to quarter turns to agree with gravity
					this.landscape = false;
					this.yawSnap = (int) Math.floor((yaw + 1.5f) / 3.0f % 120.0f) * 3.0f;
					this.rollSnap = (int) Math.floor((roll + 45.0f) / 90.0f % 4.0f) * 90.0f;
				}
			}
		}
		
		// Update the current sensor location
		this.orientation[0] = this.yawSnap;
		this.orientation[1] = this.rollSnap;
		
		// Hand our information to the listener
		notifyListener();
	}
	
	/**
	 * Handle a new Location result.
	 */
	public void updateFromLocation(Location location) {
		// Both the GPS listener and the fused listener end here. Each fix stamps changeDatetime,
		// which message 1 uses to decide whether the GPS aiding data is stale.
		updatePosition(location.getLatitude(), location.getLongitude(), true);
	}
	
	/**
	 * Callback when FUSED LOCATION client is connected.
	 * 
	 * @param bundle Information about the connection
	 */
	@Override
	public void onConnected(Bundle bundle) {

		// Use our stored location as our initial current location
		Location initial = new Location(LocationManager.GPS_PROVIDER);        	
		// The stored position is the fallback when the client has no last location.
		initial.setLatitude(this.state.latitude);
		initial.setLongitude(this.state.longitude);
		
		// If we have a valid client
		if (this.fusedClient != null) {
		
			// Prefer the last known position of the location client
			Location last = this.fusedClient.getLastLocation();
			if (last != null) {
				initial.setLatitude(last.getLatitude());
				initial.setLongitude(last.getLongitude());
			}

			// Register for location updates from the location client
			LocationRequest request = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(5000L)
				.setFastestInterval(200L);
			// Asks for a fix every 5 s at high accuracy and accepts fixes as often as every 200
			// ms.
			this.fusedClient.requestLocationUpdates(request, this.fusedListener);
		}
		
		// Use the initial or last known location to set our current position
		updatePosition(initial.getLatitude(), initial.getLongitude(), false);
	}
	
	/**
	 * Callback when FUSED LOCATION client connection attempt failed.
	 * 
	 * @param result The connection result
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Uses the stored position only if no position exists yet, so a failed connection never
		// replaces a real fix.
		if (this.position == null) {
			updatePosition(this.state.latitude, this.state.longitude, false);
		}

		if (SHOW_GPS_TOASTS) {
			Toast.makeText(this.context, "Location: connection failed(" + result.getErrorCode() + ")", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Callback when FUSED LOCATION client connection attempt disconnected.
	 */
	@Override
	public void onDisconnected() {
	}
	
	/**
	 * Set the listener to collect our output.
	 */
	public void setListener(VideoRecorder listener) {
    	// Locks are always taken stateLock first, then handlerLock, as in startTracking and
    	// stopTracking. wait() releases handlerLock so the looper can run message 3, which
    	// notifies. This must not be called on this thread itself, because the message could never
    	// run while the caller waits. With no handler, nothing changes.
    	synchronized (this.stateLock) {
	    	synchronized (this.handlerLock) {
	        	if (this.handler != null) {
	        		
	        		// Hand the new listener to the looper
	        		Message newListener = this.handler.obtainMessage(3, listener);
	        		this.handler.sendMessage(newListener);

	        		// Wait for the looper to take the listener on its thread
	        		// and get back to us before continuing
	            	try {
	            		// An interrupt ends the wait early, and the listener may not yet be set on
	            		// return.
	            		this.handlerLock.wait();
	            	} catch (InterruptedException e) {
	            	}
	        	}
	    	}
    	}
	}
	
	/**
	 * Start our tracking.
	 */
	public void startTracking() {
		
		// Construct a new state object
		this.state = new LocationState();
		this.state.load(this.context);
		
		// Lock our overall state
    	synchronized (this.stateLock) {

    		// Lock our per-tracking state
    		synchronized (this.handlerLock) {

    			// Get our looper thread started
    			start();

    			// Wait until the thread is all started up before continuing
            	try {
            		// handlerLock is held while start() runs, so run() cannot reach its notifyAll
            		// until this wait releases the lock. The wakeup therefore cannot be missed.
            		this.handlerLock.wait();
            	} catch (InterruptedException e) {
            	}
        	}

        	// Lock our per-tracking state
    		synchronized (this.handlerLock) {
            	
            	// Post a request for the looper thread to start tracking
	        	if (this.handler != null) {
	        		
	        		// Indicate to the looper to start everything
	        		this.handler.sendEmptyMessage(1);
	        		
	        		// Wait for the looper to start everything on the looper thread
	        		// and get back to us before continuing
	            	try {
	            		// Returns after message 1 has registered the providers and set the initial
	            		// position and orientation.
	            		this.handlerLock.wait();
	            	} catch (InterruptedException e) {
	            	}
	        	}
        	}
    	}
	}
	
	/**
	 * Stop our tracking.
	 */
	public void stopTracking() {

		// Lock our overall state
    	synchronized (this.stateLock) {

    		// Lock our per-tracking state
    		synchronized (this.handlerLock) {
            	
            	// Post a request for the looper thread to stop tracking
	        	if (this.handler != null) {
	        		
	        		// Indicate to the looper to stop everything
	        		this.handler.sendEmptyMessage(2);
	        		
	        		// Wait for the looper to stop everything on the looper thread
	        		// and get back to us before continuing
	            	try {
	            		// Message 2 must unregister everything before the looper is told to quit.
	            		// quit() drops any messages still queued.
	            		this.handlerLock.wait();
	            	} catch (InterruptedException e) {
	            	}
	        	}
	        	
	        	// If we have a looper, tell it to quit
	        	if (this.looper != null) {
	        		this.looper.quit();
	        	}
    		}
    	}
        	
    	// Wait for the looper thread to complete
    	boolean sync = false;
    	// The join is done outside handlerLock because run() takes that lock after its loop ends;
    	// joining while holding it would deadlock. Interrupts are retried so the thread has ended
    	// before state is saved.
    	while (sync == false) {
    		try {
				join();
				sync = true;
			} catch (InterruptedException e) {
			}
    	}
    	
    	// Save and release our persistent state
    	this.state.save(this.context);
    	// From here on, updatePosition needs a new state, which only startTracking creates.
    	this.state = null;
	}
	
	/**
	 * Hand our information to the listener.
	 */
	protected void notifyListener() {

		// Make sure we have all pieces
		if ((this.position != null) && (this.orientation != null) && (this.listener != null)) {
			
	    	// Output the new values
			boolean output = false;
			// Nothing is sent until position, orientation and a listener all exist, and after that
			// only when one of the four values changes. The same lastOutput array, [latitude,
			// longitude, yaw snap, roll snap], is passed on every call and overwritten in place
			// later.
			if (this.lastOutput == null) {

				// Yes we have a listener, but no initial output yet
				output = true;
			} else {
				
				// Finally check to see that any value changed
				if ((this.lastOutput[0] != this.position[0]) ||
					(this.lastOutput[1] != this.position[1]) ||
					(this.lastOutput[2] != this.orientation[0]) ||
					(this.lastOutput[3] != this.orientation[1])) {
					output = true;
				}
			}

			// If we need to output
			if (output) {

				// Update our last position values for compare with future values
				if (this.lastOutput == null) {
					this.lastOutput = new float[4];
				}
				this.lastOutput[0] = this.position[0];
				this.lastOutput[1] = this.position[1];
				this.lastOutput[2] = this.orientation[0];
				this.lastOutput[3] = this.orientation[1];

				// Output to the recorder
				this.listener.setPositionAndOrientation(this.lastOutput);
			}
		}
	}

	/**
	 * Our incoming message handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		// Switch based on message type
		switch (msg.what) {
			
			// Start tracking
			case 1: {

				// Lock our per-tracking state
	    		synchronized (this.handlerLock) {

	    			// We are now configured
	    			this.configured = true;
	    			
	    			// Reset our run-time state
	    			this.position = null;
	    			// Starting with no position and no orientation makes the next
	    			// updateOrientation take its first-reading branch.
	    			this.accelValues = null;
	    			this.magnetValues = null;
	    			this.orientation = null;
	    			this.listener = null;
	    			this.lastOutput = null;
	    			this.landscape = false;
	    			this.yawSnap = 0.0f;
	    			this.rollSnap = 0.0f;

	    			// Get the current time
	    			TimeStamp now = TimeStamp.forUtc();

	    			// If the location has not changed in the last hour (or its change time lies
	    			// in the future), refresh the GPS aiding data and inject the current time
	    			// and XTRA data to GPS
	    			TimeStamp lastLocationUpdate = TimeStamp.forUtc().setFromPacked(this.state.changeDatetime);
	    			// A change time more than one hour old, or more than five minutes ahead of
	    			// now, counts as stale; only then is the GPS aiding data touched.
	    			if ((lastLocationUpdate.diffMillis(now.getMillis() - (60 * 60 * 1000)) < 0) || 
	    				(lastLocationUpdate.diffMillis(now.getMillis() + (5 * 60 * 1000)) > 0)) {
	    				
		    			// Delete the aiding data if it was not reset in the last day
		    			LocationManager manager = null;
		    			TimeStamp lastReset = TimeStamp.forUtc().setFromPacked(this.state.resetDatetime);
		    			boolean needSpecify = false;
		    			// Aiding data is deleted at most once per 24 hours, with the same
		    			// five-minute future tolerance. resetDatetime is stamped even if the
		    			// command threw.
		    			if ((lastReset.diffMillis(now.getMillis() - (24 * 60 * 60 * 1000)) < 0) || 
		    				(lastReset.diffMillis(now.getMillis() + (5 * 60 * 1000)) > 0)) {
		    				
		    				// Get the location manager
		    				if (!needSpecify) {
								manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
								needSpecify = true;
							}
		    				
		    				// Ask the system to delete all of its aiding data
							if (manager != null) {
								try {
									manager.sendExtraCommand("gps", "delete_aiding_data", null);
								} catch (Exception e) {
								}
							}
			    			
			    			// Remember the time we reset our aiding data
			    			this.state.resetDatetime = now.toPacked();
		    			}

		    			// We need to re-inject the current time and network XTRA data to GPS
						if (manager == null) {
							// The reset branch fetches the manager only when it deletes data.
							manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
						}
						if (manager != null) {
							try {
								Bundle extras = new Bundle();
								// Both injections run on every stale start, whether or not aiding
								// data was deleted. Failures are ignored.
								manager.sendExtraCommand("gps", "force_xtra_injection", extras);
								manager.sendExtraCommand("gps", "force_time_injection", extras);
							} catch (Exception e) {
							}
						}
	    			}
	    			
        	    	// Construct a location object from our stored position
        	    	Location location = new Location(LocationManager.GPS_PROVIDER);        	
        	    	// The stored position is used when GPS is disabled or has no last known fix.
        	    	location.setLatitude(this.state.latitude);
        	    	location.setLongitude(this.state.longitude);
	    			
	    			// If we are getting GPS updates
	    			LocationManager manager = null;
	    			if (this.gpsEnabled) {
	    				
	    				// Use the location manager unless the location client is to be used
	    				if (USE_FUSED_LOCATION_PROVIDER == false) {
	    					manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	    					if (manager != null) {

	    						// Use the last location known by the GPS provider as our initial current location
	    						Location last = null;
	    						try {
	    							last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    						} catch (Exception e) {
	    						}

	    						// Register for GPS location and status updates
	    						try {
	    							// A 200 ms minimum interval and a 0 m minimum distance request
	    							// every fix. Callbacks are delivered on this thread's looper.
	    							manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 0, this);
	    							manager.addGpsStatusListener(this);
	    						} catch (Exception e) {
	    						}
	    						
	    						// Use the last known location to set our coordinates
	    						if (last != null) {
	    							location.setLatitude(last.getLatitude());
	    							location.setLongitude(last.getLongitude());
	    						}
	    					}
	    				}

	    				// If we are to use the FUSED LOCATION provider
	    				if (USE_FUSED_LOCATION_PROVIDER) {
	    					
	    					// Connect to the FUSED LOCATION provider
	    					this.fusedClient = new LocationClient(this.context, this, this);
	    					// With the fused client, no position is set here; it arrives through
	    					// onConnected or onConnectionFailed.
	    					if (this.fusedClient != null) {
	    						
	    						// Initiate connection to Google Play Services
	    						this.fusedClient.connect();
	    						
	    						// The position is set once the client is connected
	    						location = null;
	    					}
	    				}
	    			}

	    			// If we have an initial/last location, go with it as our position
	    			if (location != null) {
		    			updatePosition(location.getLatitude(), location.getLongitude(), false);
	    			}
					
	    			// If we should use sensors to track our orientation
					if (this.sensorsEnabled) {
						
						// Clear out our sample buffer, let it startup fresh
						this.sampleCount = 0;
						
						// Get the sensor manager
						SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
						if (sensorManager != null) {

							// Find a reasonable accelerometer
							Sensor accel = null;
							// Takes the first sensor of each type, and only a pair is registered.
							// If either is missing or sensors are disabled, updateOrientation(0,
							// 0, 0, 0) fixes yaw snap and roll snap at 0.
							List<Sensor> accelList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
							if ((accelList != null) && (accelList.size() >= 1)) {
					    		accel = accelList.get(0);
							}
							
							// Find a reasonable magnetometer
							Sensor magnet = null;
							List<Sensor> magnetList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
							if ((magnetList != null) && (magnetList.size() >= 1)) {
					    		magnet = magnetList.get(0);
							}

							// If we found both sensors
							if ((accel != null) && (magnet != null)) {
								
								// Register for changes of both sensors, delivered on this thread's
								// looper like the location fixes, so they never race the stop
								this.accelerometer = accel;
								this.magnetometer = magnet;
								sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL, this.handler);
								sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_NORMAL, this.handler);
							}
						}
					}
					
					// If we failed to enable our accelerometer/magnetometer
					if ((this.accelerometer == null) || (this.magnetometer == null)) {
						
						// Assume a fixed orientation
						updateOrientation(0, 0, 0, 0);
					}
					
					// Release anyone waiting
					this.handlerLock.notifyAll();
	        	}
				
				break;
			}
			
			// Stop tracking
			case 2: {

				// Lock our per-tracking state
	    		synchronized (this.handlerLock) {

	    			// If we should be using GPS
	    			LocationManager manager = null;
	    			// Undoes message 1 provider by provider, then clears runtime state so a later
	    			// start begins fresh.
	    			if (this.gpsEnabled) {

	    				// If we are using the location manager
	    				if (USE_FUSED_LOCATION_PROVIDER == false) {

	    					// Get the location manager
	    					manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	    					if (manager != null) {
	    						
	    						// Unregister our location changes
	    						try {
	    							manager.removeUpdates(this);
	    						} catch (Exception e) {
	    						}

	    						// Unregister our GPS events
	    						try {
	    							manager.removeGpsStatusListener(this);
	    						} catch (Exception e) {
	    						}
	    					}
	    				}

	    				// If we are using the FUSED LOCATION Provider
	    				if ((USE_FUSED_LOCATION_PROVIDER) && (this.fusedClient != null)) {
	    					
	        				// Remove the FUSED LOCATION provider location updates
	        				if (this.fusedClient.isConnected()) {
	        					// Updates are removed only while connected. Unregistering the
	        					// callbacks before disconnect means no connection result reaches
	        					// this object after stop.
	        					this.fusedClient.removeLocationUpdates(this.fusedListener);
	        				}
	        				
	        				// Unregister connection callback interfaces
	        				this.fusedClient.unregisterConnectionCallbacks(this);
	        				this.fusedClient.unregisterConnectionFailedListener(this);
	        				
	        				// Disconnect from the provider
	        				this.fusedClient.disconnect();
	        				this.fusedClient = null;
	    				}
	    			}
					
					// If we should be using sensors
					if (this.sensorsEnabled) {
	    			
	    				// Get the sensor manager from the context
	    				SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
						// Sensors are released only as the pair message 1 registered.
						if ((sensorManager != null) && (this.accelerometer != null) && (this.magnetometer != null)) {

							// Release the sensors
		    		    	sensorManager.unregisterListener(this, this.accelerometer);
		    		    	sensorManager.unregisterListener(this, this.magnetometer);
		    		    	this.accelerometer = null;
		    		    	this.magnetometer = null;
						}

						// Clear out our sample buffer
						this.sampleCount = 0;
					}

					// We are now no longer configured
	    			this.configured = false;

					// Reset our per-tracking state
	    			this.position = null;
	    			this.accelValues = null;
	    			this.magnetValues = null;
	    			this.orientation = null;
	    			this.listener = null;
	    			this.lastOutput = null;
	    			this.landscape = false;
	    			this.yawSnap = 0.0f;
	    			this.rollSnap = 0.0f;
	    			
					// Release anyone waiting
					this.handlerLock.notifyAll();
				}
	        	
				break;
			}
			
			// Listener object
			case 3: {

				// Lock our per-tracking state
	    		synchronized (this.handlerLock) {
	        	
		    		// Change to the listener requested
		    		if ((msg.obj == null) || !(msg.obj instanceof VideoRecorder)) {
		    			// Any object that is not a VideoRecorder, including null, clears the
		    			// listener. Resetting lastOutput makes the following notifyListener send
		    			// the current values to the new listener at once.
		    			this.listener = null;
		    			this.lastOutput = null;
		    		} else {
		    			this.listener = (VideoRecorder)msg.obj;
		    			this.lastOutput = null;
		    		}
	        	
					// Release anyone waiting
					this.handlerLock.notifyAll();
				}

	        	// Hand our information to the new listener
	        	notifyListener();

				break;
	        }
		}
		
		// We handled this message
		return true;
	}

	/**
	 * Accuracy change callback for SensorEventListener.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "CameraService.LocationThread.onAccuracyChanged");
		}
	}

	/**
	 * GPS status change callback for GpsStatus.Listener.
	 */
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX: {
				if (SHOW_GPS_TOASTS) {
					Toast.makeText(this.context, "Location: GPS first fix", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case GpsStatus.GPS_EVENT_STARTED: {
				if (SHOW_GPS_TOASTS) {
					Toast.makeText(this.context, "Location: GPS started", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case GpsStatus.GPS_EVENT_STOPPED: {
				if (SHOW_GPS_TOASTS) {
					Toast.makeText(this.context, "Location: GPS stopped", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * On locations changes callback for LocationListener.
	 */
	@Override
	public void onLocationChanged(Location location) {
		updateFromLocation(location);
	}

	/**
	 * Provider disable callback for LocationListener.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "CameraService.LocationThread.onProviderDisabled");
		}
		if (SHOW_GPS_TOASTS) {
			Toast.makeText(this.context, "Location: Provider disabled", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Provider enabled callback for LocationListener.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "CameraService.LocationThread.onProviderEnabled");
		}
		if (SHOW_GPS_TOASTS) {
			Toast.makeText(this.context, "Location: Provider enabled", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sensor value change callback for SensorEventListener.
	 */
    @Override
    public void onSensorChanged(SensorEvent event) {

    	// If this is the accelerometer event
    	if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    		
    		// Copy the values returned from the accelerometer
    		if ((this.accelValues == null) || (this.accelValues.length != event.values.length)) {
    			// Each copy keeps the latest reading of its sensor. Nothing is computed until both
    			// sensors have reported once since message 1.
    			this.accelValues = new float[event.values.length];
    		}
    		for (int loop = 0; loop < event.values.length; loop++) {
    			this.accelValues[loop] = event.values[loop];
    		}
    	} else 
    	
    	// If this is the magnetometer event
    	if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
    		
    		// Copy the values returned from the magnetometer
    		if ((this.magnetValues == null) || (this.magnetValues.length != event.values.length)) {
    			this.magnetValues = new float[event.values.length];
    		}
    		for (int loop = 0; loop < event.values.length; loop++) {
    			this.magnetValues[loop] = event.values[loop];
    		}
    	}
    	
    	// If we have both an accelometer value and a magnetometer value
    	if ((this.accelValues != null) && (this.magnetValues != null)) {
        	
        	// Get the rotation matrix from the two sensor's values
        	SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelValues, this.magnetValues);
        	
        	// Remap the rotation matrix into a more useful format
        	SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, this.remappedMatrix);
        	
        	// Use the remapped rotation matrix to get yaw, pitch, and roll
        	SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);        		
        	
        	// Compute our final azimuth, pitch, and roll in degrees, normalized to 0..360
        	double[] degrees = new double[4];
        	
        	degrees[0] = Math.toDegrees(this.orientationAngles[0]);
        	// x - floor(x / 360) * 360 maps negative input into [0, 360) too, unlike %: -30 gives
        	// 330.
        	double azimuth = degrees[0] - Math.floor(degrees[0] / 360) * 360;
        	
        	degrees[1] = Math.toDegrees(this.orientationAngles[1]);
        	double pitch = degrees[1] - Math.floor(degrees[1] / 360) * 360;
        	
        	degrees[2] = Math.toDegrees(this.orientationAngles[2]);
        	double roll = degrees[2] - Math.floor(degrees[2] / 360) * 360;
        	
        	// The second remapping supplies the azimuth used as yaw in landscape. Pitch and roll
        	// come only from the first.
        	SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, this.remappedMatrix);
        	SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);
        	
        	degrees[3] = Math.toDegrees(this.orientationAngles[0]);
        	double remappedAzimuth = degrees[3] - Math.floor(degrees[3] / 360) * 360;
        	
        	// Our first sample, just blindly copy the values to the first position
        	if (this.sampleCount == 0) {
        		// The first reading seeds slot 0 and is then also appended as slot 1, so
        		// sampleCount becomes 2.
        		this.samples[0].timestamp = event.timestamp;
        		this.samples[0].azimuth = azimuth;
        		this.samples[0].remappedAzimuth = remappedAzimuth;
        		this.samples[0].pitch = pitch;
        		this.samples[0].roll = roll;
        		this.sampleCount = 1;
        	}
        	
        	// If our sample buffer is full, shift all entries after the first down by one and
        	// make room for a new entry at the end of the buffer
        	if (this.sampleCount >= this.samples.length) {        		
        		// When all 32 slots are used, slots 2..31 move down to 1..30, dropping the oldest
        		// raw sample. Slot 0 is untouched.
        		for (int loop = 1; loop < (this.samples.length - 1); loop++) {
        			this.samples[loop].timestamp = this.samples[loop + 1].timestamp;
            		this.samples[loop].azimuth = this.samples[loop + 1].azimuth;
            		this.samples[loop].remappedAzimuth = this.samples[loop + 1].remappedAzimuth;
            		this.samples[loop].pitch = this.samples[loop + 1].pitch;
            		this.samples[loop].roll = this.samples[loop + 1].roll;
        		}
        		this.sampleCount--;
        	}
        	
        	// Add our newset entry to the end of the list
    		this.samples[this.sampleCount].timestamp = event.timestamp;
    		this.samples[this.sampleCount].azimuth = azimuth;
    		this.samples[this.sampleCount].remappedAzimuth = remappedAzimuth;
    		this.samples[this.sampleCount].pitch = pitch;
    		this.samples[this.sampleCount].roll = roll;
    		this.sampleCount++;
        	
        	// Loop backwards through the sample set, tracking average pitch, roll, 
			// and azimuth, skipping entries that are too far away from the newest entry
			double avgAzimuth = 0.0;
			double avgRemappedAzimuth = 0.0;
			double avgPitch = 0.0;
			double avgRoll = 0.0;
			int grouped = 0;
			int separate = 0;
			// Walks from the newest sample, which has offset 0 and is always grouped, toward older
			// ones. Slot 0 is excluded.
			for (int loop = this.sampleCount - 1; loop >= 1; loop--) {

				// Find the difference from the newest entry to the older entry
				degrees[0] = this.samples[loop].azimuth - this.samples[this.sampleCount - 1].azimuth;
				// Wraps the offset into [-180, 180): older 350 against newest 10 gives 340 + 180 =
				// 520, then 160, then -20.
				degrees[0] = degrees[0] + 180;
				degrees[0] = degrees[0] - (Math.floor(degrees[0] / 360) * 360);
				degrees[0] = degrees[0] - 180;

				// Find the difference from the newest remapped entry to the older entry
				degrees[1] = this.samples[loop].remappedAzimuth - this.samples[this.sampleCount - 1].remappedAzimuth;
				degrees[1] = degrees[1] + 180;
				degrees[1] = degrees[1] - (Math.floor(degrees[1] / 360) * 360);
				degrees[1] = degrees[1] - 180;

				// Find the difference from the newest pitch entry to the older entry
				degrees[2] = this.samples[loop].pitch - this.samples[this.sampleCount - 1].pitch;
				degrees[2] = degrees[2] + 180;
				degrees[2] = degrees[2] - (Math.floor(degrees[2] / 360) * 360);
				degrees[2] = degrees[2] - 180;

				// Find the difference from the newest roll entry to the older entry
				degrees[3] = this.samples[loop].roll - this.samples[this.sampleCount - 1].roll;
				degrees[3] = degrees[3] + 180;
				degrees[3] = degrees[3] - (Math.floor(degrees[3] / 360) * 360);
				degrees[3] = degrees[3] - 180;

				// A difference of 30 degrees or more on any axis makes the sample an outlier, and
				// it adds nothing to the sums.
				if ((degrees[0] >= 30) || (degrees[0] <= -30) || 
					(degrees[1] >= 30) || (degrees[1] <= -30) || 
					(degrees[2] >= 30) || (degrees[2] <= -30) || 
					(degrees[3] >= 30) || (degrees[3] <= -30)) {
					separate++;
				} else {
					avgAzimuth += degrees[0];
					avgRemappedAzimuth += degrees[1];
					avgPitch += degrees[2];
					avgRoll += degrees[3];
					grouped++;

					// Stops once at least 10 samples were examined and this grouped sample is at
					// least 1 s older than the newest. Timestamps are in nanoseconds.
					if (((grouped + separate) >= 10) &&
						(this.samples[this.sampleCount - 1].timestamp - this.samples[loop].timestamp >= 1000000000L)) {
						break;
					}
				}
			}
			
			// If few enough samples are outliers, store the average of the grouped
			// samples as the filtered sample
			if (separate < (((grouped - 2) * 3 + 3) / 4)) {
				// In integer division, grouped 1 or 2 allows no result, so slot 0 keeps its
				// previous value; that is what happens on the first reading. Grouped 3 allows 0
				// outliers, and grouped 10 allows 5 (27 / 4 = 6). Hence grouped is at least 3
				// here, and dividing by it is safe.
				this.samples[0].timestamp = this.samples[this.sampleCount - 1].timestamp;
				// The filtered value is the newest reading plus the mean wrapped offset, so it can
				// fall slightly below 0 or at or above 360.
				this.samples[0].azimuth = (avgAzimuth / grouped) + this.samples[this.sampleCount - 1].azimuth;
				this.samples[0].remappedAzimuth = (avgRemappedAzimuth / grouped) + this.samples[this.sampleCount - 1].remappedAzimuth;
				this.samples[0].pitch = (avgPitch / grouped) + this.samples[this.sampleCount - 1].pitch;
				this.samples[0].roll = (avgRoll / grouped) + this.samples[this.sampleCount - 1].roll;
			}
			
			// Update our orientation
        	updateOrientation((float)this.samples[0].azimuth, (float)this.samples[0].remappedAzimuth, 
        					  (float)this.samples[0].pitch, (float)this.samples[0].roll);
    	}
    }

    /**
     * Provider status change callback for LocationListener.
     */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (BaseApplication.debugLogging) {
			Log.d("Debug", "CameraService.LocationThread.onStatusChanged");
		}
		switch (status) {
			case LocationProvider.AVAILABLE: {
				if (SHOW_GPS_TOASTS) {
					Toast.makeText(this.context, "Location: Provider available", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case LocationProvider.OUT_OF_SERVICE: {
				if (SHOW_GPS_TOASTS) {
					Toast.makeText(this.context, "Location: Provider out of service", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case LocationProvider.TEMPORARILY_UNAVAILABLE: {
				if (SHOW_GPS_TOASTS) {
					Toast.makeText(this.context, "Location: Provider temporarity unavailable", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Implement the thread run method.
	 */
	@Override
	public void run() {

		// Lock for our main handler access
		synchronized (this.handlerLock) {
			
			// Construct our message looper for when we are run
			Looper.prepare();

			// Save our looper and create a handler to receive our information
			this.looper = Looper.myLooper();
			// The handler is created on this thread, so handleMessage runs here.
			this.handler = new Handler(this);
			
			// Release anyone waiting
			this.handlerLock.notifyAll();
		}
		
		// Go into permanent looper loop
		Looper.loop();
		
		// A null handler makes setListener and stopTracking skip posting once the looper has quit.
		synchronized (this.handlerLock) {
			
			// We are no longer in our message loop
			this.handler = null;
		}
	}
}
