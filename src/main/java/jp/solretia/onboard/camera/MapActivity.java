/*
 * Abstract base activity that shows a map centred on coordinates from the launching intent and
 * keeps a camera-service connection through a MapActivityController. onCreate loads settings,
 * registers a local preference-change receiver, starts the connection and finds the map, which
 * stays hidden until activateMap runs while the activity is resumed and a location source exists.
 * Preference changes and connection events arrive as dispatcher messages 1 to 3 in handleMessage.
 * The flags ready, resumed and connectionActive together decide whether the controller is resumed
 * or paused. onDestroy disconnects the controller and resets the map state that onCreate set up.
 */
package jp.solretia.onboard.camera;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import jp.solretia.common.ControllerCallback;

abstract public class MapActivity extends android.support.v4.app.FragmentActivity
        implements GoogleMap.OnMyLocationButtonClickListener, ControllerCallback {
    protected BaseApplication app = null;
    protected PreferenceStore store = null;
    protected CameraSettings settings = null;
    protected BroadcastReceiver receiver = null;
    /**
     * True from the end of onCreate until onDestroy starts.
     */
    protected boolean ready = false;
    /**
     * True between onResume and onPause; activateMap and recenterMap act only while it is set.
     */
    protected boolean resumed = false;

    protected MapActivityController controller = null;
    /**
     * Set by message 2 and cleared by message 3 or onDestroy; onResume and onPause only touch the
     * client while it is true.
     */
    protected boolean connectionActive = false;

    protected View mapContainer = null;
    protected SupportMapFragment mapFragment = null;
    protected MapView mapView = null;
    protected GoogleMap googleMap = null;
    /**
     * Listener handed over by the map's location source through activateLocation; activateMap
     * pushes the stored position into it.
     */
    protected LocationSource.OnLocationChangedListener locationSource = null;
    /**
     * Second way to show the position; activateMap accepts this marker or locationSource.
     */
    protected Marker myLocationMarker = null;
    /**
     * Camera zoom, bearing and tilt; onCreate defaults them to 15, 0 and 45, then applies intent
     * extras and saved state over them.
     */
    protected float zoom = 0;
    protected float bearing = 0;
    protected float tilt = 0;
    /**
     * Chooses the initial camera layout in activateMap; values other than 1 and 2 leave the camera
     * where it is.
     */
    protected int mapMode = 0;
    protected double latitude = 0;
    protected double longitude = 0;
    /**
     * Heading in degrees, used as the location's bearing, the marker rotation and the camera
     * bearing in mode 2.
     */
    protected float azimuth = 0;
    /**
     * Makes activateMap's setup run once; onRestoreInstanceState and onDestroy clear it, and
     * recenterMap requires it.
     */
    protected boolean cameraInitialized = false;
    /**
     * Camera position from saved state; activateMap applies it after its own layout and then
     * clears it.
     */
    protected CameraPosition savedCameraPosition = null;

    @Override
    public void handleMessage(Message msg) {
        // Message 1 comes from MapPreferenceReceiver, and 2 and 3 come from the controller's
        // onConnected and onDisconnected.
        switch (msg.what) {
            case 1:
                applyPreferences();
                break;
            case 2:
                resumeConnection();
                break;
            case 3:
                pauseConnection();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Unregisters early and nulls the field, so the null check in onDestroy skips a second
        // unregister.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        super.finish();
    }

    protected void closeActivity() {
        // Called by the controller when the service asks the activity to stop.
        finish();
    }

    protected void applyPreferences() {
        // Refreshes the cached settings after a preference-change broadcast.
        store.copyTo(settings);
    }

    /**
     * The client is resumed only when connected, after onCreate has set ready, and while resumed;
     * if paused it is paused instead.
     */
    protected void resumeConnection() {
        if (controller != null) {
            connectionActive = true;
        }
        if (controller != null && connectionActive && ready) {
            // Example: a connection that completes while the activity is in the background takes
            // the else branch, so the client is paused to match.
            if (resumed) {
                controller.resume();
            } else {
                controller.pause();
            }
        }
    }

    /**
     * connectionActive survives pause and resume, so onResume and onPause can resume and pause the
     * client; only disconnection clears it.
     */
    protected void pauseConnection() {
        if (controller != null) {
            connectionActive = false;
        }
    }

    /**
     * Empty hooks for subclasses; the controller forwards camera state and record lists here.
     */
    protected void onCameraState(CameraState state) {
    }

    protected void onRecordList(RecordList records) {
    }

    protected void activateMap() {
        if (resumed && googleMap != null && (locationSource != null || myLocationMarker != null)
                && !cameraInitialized) {
            // Reveals the views that onCreate made invisible.
            if (mapFragment != null) {
                mapFragment.getView().setVisibility(View.VISIBLE);
            }
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
            // Once this is set, later calls from onResume or activateLocation skip the block until
            // a restore or onDestroy clears it.
            cameraInitialized = true;
            if (locationSource != null) {
                // Builds a fix from the stored coordinates, with azimuth as bearing, so the map's
                // my-location layer draws it.
                Location location = new Location("OnboardCameraLocationProvider");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setBearing(azimuth);
                locationSource.onLocationChanged(location);
            }
            if (myLocationMarker != null) {
                myLocationMarker.setVisible(true);
                myLocationMarker.setPosition(new LatLng(latitude, longitude));
                myLocationMarker.setRotation(azimuth);
            }
            UiSettings uiSettings = googleMap.getUiSettings();
            // Mode 1: flat view with the stored bearing; mode 2: tilted view facing the azimuth.
            switch (mapMode) {
                case 1: {
                    CameraPosition position =
                            new CameraPosition.Builder().zoom(zoom).bearing(bearing).tilt(0)
                                    .target(new LatLng(latitude, longitude))
                                    .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                }
                break;
                case 2: {
                    CameraPosition position =
                            new CameraPosition.Builder().zoom(zoom).tilt(tilt)
                                    .target(new LatLng(latitude, longitude)).bearing(azimuth)
                                    .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                }
                break;
            }
            // Gestures are turned on only after the initial camera move.
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);
            // A restored position overrides the computed layout, so a user's pan or zoom survives
            // recreation; it is applied once, then dropped.
            if (savedCameraPosition != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
                savedCameraPosition = null;
            }
        }
    }

    protected void recenterMap() {
        // Acts only after activateMap has run, rebuilding from the camera position with the stored
        // coordinates.
        if (resumed && googleMap != null && (locationSource != null || myLocationMarker != null)
                && cameraInitialized) {
            // Copies the current camera, so zoom, tilt and bearing are kept and only the target
            // moves back to the stored coordinates, with animation.
            CameraPosition.Builder builder =
                    new CameraPosition.Builder(googleMap.getCameraPosition()).target(new LatLng(latitude, longitude));
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.onMyLocationButtonClick");
        }
        recenterMap();
        // Returning true marks the click as handled, so the map's default my-location move does
        // not run after recenterMap.
        return true;
    }

    public void activateLocation(final LocationSource.OnLocationChangedListener handler) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.activate");
        }
        // A handler that arrives before a map was obtained is ignored.
        if (googleMap != null) {
            locationSource = handler;
            activateMap();
        }
    }

    public void deactivateLocation() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.deactivate");
        }
        if (googleMap != null) {
            locationSource = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.onCreate");
        }
        // The intent may be null; each use below checks for that.
        Intent intent = getIntent();
        // Settings are copied from the initialized store into settings before the layout is built.
        app = (BaseApplication) getApplication();
        store = app.getStorageManager();
        store.init();
        settings = new CameraSettings();
        store.copyTo(settings);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        receiver = new MapPreferenceReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        ready = false;
        resumed = false;
        // Mode 2 is used when the preview extra is true, otherwise 5; connectionActive stays false
        // until the controller reports a connection.
        controller = new MapActivityController(this,
                ((intent != null) && intent.getBooleanExtra("preview", false)) ? 2 : 5, this);
        connectionActive = false;
        controller.connect();
        setContentView(LayoutIds.mapactivity);
        mapContainer = (View) findViewById(ViewIds.frameMapActivity);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.mapFragment);
        mapView = (MapView) mapContainer.findViewById(ViewIds.mapView);
        // Everything is reset to defaults before the intent extras and saved state override it.
        googleMap = null;
        locationSource = null;
        myLocationMarker = null;
        zoom = 15.f;
        bearing = 0;
        tilt = 45;
        mapMode = 1;
        latitude = 0.;
        longitude = 0.;
        azimuth = 0;
        cameraInitialized = false;
        savedCameraPosition = null;
        if (intent != null) {
            zoom = intent.getFloatExtra("zoom", zoom);
            bearing = intent.getFloatExtra("bearing", bearing);
            tilt = intent.getFloatExtra("tilt", tilt);
            mapMode = intent.getIntExtra("mapmode", mapMode);
            latitude = intent.getDoubleExtra("latitude", latitude);
            longitude = intent.getDoubleExtra("longitude", longitude);
            azimuth = intent.getFloatExtra("azimuth", azimuth);
        }
        // Saved zoom, bearing and tilt override the intent values, and the saved camera position
        // is kept for activateMap.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        // Both map views stay hidden until activateMap reveals them.
        if (mapFragment != null) {
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }
        if (mapView != null) {
            mapView.setVisibility(View.INVISIBLE);
        }
        // The fragment is told to retain its instance only on first creation.
        if (mapFragment != null && savedInstanceState == null) {
            mapFragment.setRetainInstance(true);
        }
        if (mapView != null) {
            try {
                // A failure to initialise maps is printed and ignored; mapView still gets its
                // onCreate call.
                MapsInitializer.initialize(this);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            mapView.onCreate(savedInstanceState);
        }
        app.addListener(this);
        // If both a fragment and a view exist, the view's map is the one kept.
        if (googleMap == null) {
            if (mapFragment != null) {
                googleMap = mapFragment.getMap();
            }
            if (mapView != null) {
                googleMap = mapView.getMap();
            }
            if (googleMap != null) {
                googleMap.setMapType(1);
                // Routes the map's location-source activate and deactivate calls to
                // activateLocation and deactivateLocation.
                googleMap.setLocationSource(new MapLifecycleListener(this));
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationButtonClickListener(this);
            }
        }
        // Set last, so resumeConnection cannot resume the client before setup is done.
        ready = true;
        // resumed is still false here, so this returns without acting; the map is revealed from
        // onResume or activateLocation.
        activateMap();
    }

    @Override
    protected void onStart() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.onStart");
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.onResume");
        }
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Tries again to get the map if onCreate got none, this time installing MapReadyListener
        // as location source.
        if (googleMap == null) {
            if (mapFragment != null) {
                googleMap = mapFragment.getMap();
            }
            if (mapView != null) {
                googleMap = mapView.getMap();
            }
            if (googleMap != null) {
                googleMap.setMapType(1);
                googleMap.setLocationSource(new MapReadyListener(this));
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationButtonClickListener(this);
            }
        }
        // Set before the controller call and activateMap, both of which depend on it.
        resumed = true;
        if (controller != null && connectionActive) {
            controller.resume();
        }
        activateMap();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        zoom = savedInstanceState.getFloat("zoom", zoom);
        bearing = savedInstanceState.getFloat("bearing", bearing);
        tilt = savedInstanceState.getFloat("tilt", tilt);
        // Clearing this lets activateMap run its setup again and apply the restored position.
        cameraInitialized = false;
        savedCameraPosition = (CameraPosition) savedInstanceState.getParcelable("cameraposition");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        // The live camera is captured only after activateMap has run; otherwise a restored
        // position still pending is passed on unchanged.
        if (cameraInitialized) {
            savedCameraPosition = googleMap.getCameraPosition();
        }
        outState.putFloat("zoom", zoom);
        outState.putFloat("bearing", bearing);
        outState.putFloat("tilt", tilt);
        if (savedCameraPosition != null) {
            outState.putParcelable("cameraposition", savedCameraPosition);
        }
    }

    @Override
    protected void onPause() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.onPause");
        }
        if (mapView != null) {
            mapView.onPause();
        }
        // Cleared before the client is paused, so activateMap and recenterMap stop acting from
        // here on.
        resumed = false;
        if (controller != null && connectionActive) {
            controller.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.onStop");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "MapActivity.onDestroy");
        }
        ready = false;

        app.removeListener(this);

        cameraInitialized = false;
        savedCameraPosition = null;
        mapMode = 0;
        latitude = 0.;
        longitude = 0.;
        azimuth = 0;
        zoom = 0;
        bearing = 0;
        tilt = 0;
        if (googleMap != null) {
            // The button listener is detached before the map reference is dropped.
            googleMap.setOnMyLocationButtonClickListener(null);
            googleMap = null;
            locationSource = null;
            myLocationMarker = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
        }

        // Clearing controller and connectionActive makes later connection messages no-ops.
        if (controller != null) {
            controller.disconnect();
            controller = null;
            connectionActive = false;
        }
        ready = false;
        resumed = false;
        // finish may already have unregistered the receiver and nulled it.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        // app, store and settings are nulled only after super.onDestroy, so they stay usable
        // during it.
        settings = null;
        app = null;
        store = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory notice is passed on to the map view.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
