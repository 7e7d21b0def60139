/*
 * Shows a map that follows a position fed through setLocation, and keeps the map and its buttons
 * hidden until the map is ready. That takes a resumed map, a location listener or marker, and a
 * known position; refreshMap then shows everything and places the camera once. In auto mode the
 * camera follows the position using a stored zoom, bearing and tilt; in manual mode the user's
 * gestures drive it. Each camera move starts a two-second wait, ended early by the map's load
 * callback. Requests made during the wait are kept in refreshPending and replayed when the wait
 * ends.
 */
package jp.solretia.onboard.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import jp.solretia.common.AndroidVersion;

//************************************************************************
// 地図フレーム
//************************************************************************
public class OnboardMapFrame extends FrameLayout
    implements Handler.Callback, 
               GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback {

    protected Activity activity = null;
    protected MapSettings settings = null;
    protected Handler handler = null;
    protected BaseApplication application = null;
    /**
     * True only between onResume and onPause; the checks that gate nearly every camera method
     * require it.
     */
    protected boolean mapReady = false;

    protected View mapFrameView = null;
    protected ViewGroup mapContainer = null;
    protected MapViewHolder mapHolder = null;
    protected ImageButton modeButton = null;
    protected ViewGroup zoomControls = null;
    protected ImageButton zoomInButton = null;
    protected ImageButton zoomOutButton = null;

    protected GoogleMap map = null;
    /**
     * Listener handed over by the map on activation; pushing a Location into it moves the map's
     * own my-location indicator.
     */
    protected LocationSource.OnLocationChangedListener locationSource = null;
    protected Marker marker = null;

    /**
     * Stored camera values for auto mode; each change is mirrored into settings so it persists
     * beyond this frame.
     */
    protected float cameraZoom = 0;
    protected float cameraBearing = 0;
    protected float cameraTilt = 0;
    protected boolean hasLocation = false;
    protected double latitude = 0;
    protected double longitude = 0;
    protected float locationBearing = 0;
    /**
     * Set once refreshMap first shows the map; cleared only by restoreState and onDestroy.
     */
    protected boolean overlayVisible = false;
    protected boolean autoMode = false;
    /**
     * 1 is the flat mode with a stored bearing, 2 the tilted mode that turns with the position's
     * bearing.
     */
    protected int mapMode = 0;
    /**
     * True during the two-second wait after a camera move.
     */
    protected boolean updatePending = false;
    /**
     * Marks a camera update requested during the wait, to be replayed by onAnimationTimeout.
     */
    protected boolean refreshPending = false;
    /**
     * Reused for every push; it also holds the last pushed values, which refreshMap compares
     * against to detect movement.
     */
    protected Location location = null;
    /**
     * Camera kept across a state save; refreshMap uses it once when it first shows the map.
     */
    protected CameraPosition savedCameraPosition = null;

    //========================================================================
    // ハンドラー
    //========================================================================

    // メッセージハンドラー
    @Override
    public boolean handleMessage(Message msg) {
        // Message 1, the wait timeout, is the only message this class sends.
        switch (msg.what) {
        case 1:
            // アニメーション待ちタイムアウト
            onAnimationTimeout();
            break;
        }

        // Every message counts as handled, so none goes on to further handling.
        return true;
    }

    //========================================================================
    // ライフサイクル
    //========================================================================

    // 生成
    protected OnboardMapFrame(Activity activity, MapSettings settings) {
        super(activity);

        // The cast requires the application object to be a BaseApplication.
        application = (BaseApplication)activity.getApplication();
        this.activity = activity;
        this.settings = settings;
        // Messages come back to handleMessage on the looper of the creating thread.
        handler = new Handler(this);
        
        setId(ViewIds.frameMapFrame);
    }

    // 破棄
    protected void onDestroy() {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.onDestroy");
        }

        // Drops any pending timeout so onAnimationTimeout cannot run after teardown.
        handler.removeMessages(1);

        // Listeners are detached before the holder destroys the map.
        if (map != null) {
            map.setOnMapClickListener(null);
            map.setOnMapLoadedCallback(null);
        }
        mapHolder.onDestroy();

        savedCameraPosition = null;

        overlayVisible = false;
        autoMode = false;
        mapMode = 0;
        updatePending = false;
        refreshPending = false;

        location = null;
        hasLocation = false;
        latitude = 0;
        longitude = 0;
        locationBearing = 0;
        cameraZoom = 0;
        cameraBearing = 0;
        cameraTilt = 0;

        // Every reference and flag returns to its initial value, so the frame would need onCreate
        // again before use.
        map = null;
        locationSource = null;
        marker = null;

        mapReady = false;
    }

    // メモリ不足
    public void onLowMemory() {
        mapHolder.onLowMemory();
    }

    // 復旧時
    protected void onResume() {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.onResume");
        }

        // The holder resumes first; with the fragment holder, the map may only become available
        // here, so it is fetched if onCreate got none.
        mapHolder.onResume();

        if (map == null) {
            map = mapHolder.getMap();
            if (map != null) {
                // 地図設定
                map.setMapType(1);
                UiSettings config = map.getUiSettings();
                config.setZoomControlsEnabled(false);

                // クリックリスナ登録
                map.setOnMapClickListener(this);

                // 地図のアクティベート
                map.setLocationSource(new ActivateOnResumeListener(this));

                // 位置情報有効
                map.setMyLocationEnabled(true);

                // UI設定
                map.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }

        // フラグ
        mapReady = true;

        refreshMap();
    }

    //========================================================================
    // 状態保存
    //========================================================================

    // 状態保存
    protected void onSaveInstanceState(Bundle outState) {
        mapHolder.onSaveInstanceState(outState);
        // While shown, the live camera, including any manual pan, is captured; otherwise a
        // position still waiting from an earlier restore is kept.
        if (overlayVisible) {
            savedCameraPosition = map.getCameraPosition();
        }
        outState.putFloat("zoom", cameraZoom);
        outState.putFloat("bearing", cameraBearing);
        outState.putFloat("tilt", cameraTilt);
        outState.putBoolean("mapauto", autoMode);
        outState.putInt("mapmode", mapMode);
        if (savedCameraPosition != null) {
            outState.putParcelable("cameraposition", savedCameraPosition);
        }
    }

    // 一時停止
    protected void onPause() {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.onPause");
        }

        mapHolder.onPause();

        // フラグ
        mapReady = false;
    }

    // 状態復帰
    protected void restoreState(Bundle state) {
        // Each key falls back to the current field value when absent, and the restored values are
        // also written back to settings.
        cameraZoom = state.getFloat("zoom", cameraZoom);
        settings.zoom = cameraZoom;
        cameraBearing = state.getFloat("bearing", cameraBearing);
        settings.bearing = cameraBearing;
        cameraTilt = state.getFloat("tilt", cameraTilt);
        settings.tilt = cameraTilt;

        // Forces refreshMap through its first-show path again, which is where a saved camera is
        // applied.
        overlayVisible = false;
        autoMode = state.getBoolean("mapauto", autoMode);
        mapMode = state.getInt("mapmode", mapMode);
        settings.mapMode = mapMode;

        // Null when no camera was saved.
        savedCameraPosition = (CameraPosition)(state.getParcelable("cameraposition"));
    }

    //========================================================================
    // リスナ
    //========================================================================

    // ロード完了時
    @Override
    public void onMapLoaded() {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.onMapLoaded");
        }
        // A finished map load ends the wait early, exactly as the timeout would.
        onAnimationTimeout();
    }

    // 地図がクリックされた時
    @Override
    public void onMapClick(LatLng point) {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.onMapClick");
        }
        // 自動モード解除
        setAutoMode(false);
    }

    // 地図アクティベート
    public void onActivate(LocationSource.OnLocationChangedListener source) {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.activate");
        }

        // The listener is kept only once the map is known; refreshMap then runs because one of its
        // conditions may now hold.
        if (map != null) {
            locationSource = source;
            refreshMap();
        }
    }

    // 地図デアクティベート
    public void onDeactivate() {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.deactivate");
        }

        if (map != null) {
            locationSource= null;
        }
    }

    //========================================================================
    // 処理
    //========================================================================

    // スタイル設定
    @SuppressLint("RtlHardcoded")
    protected void setButtonSide(String style) {
        // "left" puts the zoom controls bottom-left and the mode button bottom-right; any other
        // value mirrors them. Requires onCreate to have looked up both views.
        if (style.equals("left")) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)(zoomControls.getLayoutParams());
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            zoomControls.setLayoutParams(params);
            params = (FrameLayout.LayoutParams)(modeButton.getLayoutParams());
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            modeButton.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)(zoomControls.getLayoutParams());
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            zoomControls.setLayoutParams(params);
            params = (FrameLayout.LayoutParams)(modeButton.getLayoutParams());
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            modeButton.setLayoutParams(params);
        }
    }

    // 位置設定
    protected void setLocation(double latitude, double longitude, float bearing) {
        // From now on hasLocation stays true; refreshMap either shows the map for the first time
        // or pushes the new position.
        hasLocation = true;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationBearing = bearing;
        refreshMap();
    }

    // モードボタン押下
    protected void onModeButtonClick() {
        // In auto mode a tap switches between modes 1 and 2; in manual mode it returns to auto
        // without changing the mode.
        if (autoMode) {
            toggleMapMode();
        } else {
            setAutoMode(true);
        }
    }

    // ズームイン
    protected void zoomIn() {
        zoomBy(1.0f);
    }

    // ズームアウト
    protected void zoomOut() {
        zoomBy(-1.0f);
    }

    // ズーム
    protected void zoomBy(float zoom) {
        if (mapReady && map != null && (locationSource != null || marker != null) && hasLocation && overlayVisible) {
            if (autoMode) {
                // Auto mode steps the stored zoom and clamps it to the map's zoom limits. Example:
                // stored 20.5 with upper bound 21, +1 gives 21.5, clamped to 21.
                float oldZoom = cameraZoom;
                float newZoom = oldZoom + zoom;
                float minZoom = map.getMinZoomLevel();
                float maxZoom = map.getMaxZoomLevel();
                if (newZoom > maxZoom) {
                    newZoom = maxZoom;
                }
                if (newZoom < minZoom) {
                    newZoom = minZoom;
                }
                if (newZoom != oldZoom) {
                    cameraZoom = newZoom;
                    settings.zoom = cameraZoom;
                    applyCamera();
                }
            } else {
                // Manual zoom starts from the live camera and animates it directly, leaving
                // cameraZoom and the wait untouched.
                CameraPosition position = map.getCameraPosition();
                float oldZoom = position.zoom;
                float newZoom = oldZoom + zoom;
                float minZoom = map.getMinZoomLevel();
                float maxZoom = map.getMaxZoomLevel();
                if (newZoom > maxZoom) {
                    newZoom = maxZoom;
                }
                if (newZoom < minZoom) {
                    newZoom = minZoom;
                }
                if (newZoom != oldZoom) {
                    position = new CameraPosition.Builder(position).zoom(newZoom).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            }
        }
    }

    // 自動モード設定
    protected void setAutoMode(boolean autoMode) {
        if (mapReady && map != null && (locationSource != null || marker != null) && hasLocation && overlayVisible) {
            if (this.autoMode != autoMode) {
                this.autoMode = autoMode;
                // Entering auto mode copies the live zoom, plus bearing in mode 1 or tilt in mode
                // 2, into the stored values. The camera then continues from where the user left
                // it. Leaving auto keeps the stored values.
                if (this.autoMode) {
                    // 自動復帰
                    CameraPosition position = map.getCameraPosition();
                    cameraZoom = position.zoom;
                    settings.zoom = cameraZoom;
                    switch (mapMode) {
                    case 1:
                        cameraBearing = position.bearing;
                        settings.bearing = cameraBearing;
                        break;
                    case 2:
                        cameraTilt = position.tilt;
                        settings.tilt = cameraTilt;
                        break;
                    }
                }
                // applyCamera only moves the camera in auto mode, so turning auto off just changes
                // the gestures and the icon.
                updateControls();
                applyCamera();
            }
        }
    }

    // モード変更
    protected void toggleMapMode() {
        if (mapReady && map != null && (locationSource != null || marker != null) && hasLocation && overlayVisible) {
            // Any mode other than 1 becomes 1, and 1 becomes 2; for example 2 gives 1, and 0 gives
            // 1.
            if (mapMode != 1) {
                mapMode = 1;
            } else {
                mapMode = 2;
            }
            settings.mapMode = mapMode;
            updateControls();
            applyCamera();
        }
    }

    // 表示更新
    protected void refreshMap() {
        // Unlike the other gates, this one does not require overlayVisible, because its first
        // branch is what sets it.
        if (mapReady && map != null && (locationSource != null || marker != null) && hasLocation) {
            if (!overlayVisible) {
                // 表示
                mapContainer.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                zoomInButton.setVisibility(View.VISIBLE);
                zoomOutButton.setVisibility(View.VISIBLE);
                overlayVisible = true;

                // 位置設定
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setBearing(locationBearing);
                if (locationSource != null) {
                    locationSource.onLocationChanged(location);
                }
                if (marker != null) {
                    marker.setVisible(true);
                    marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                    marker.setRotation(location.getBearing());
                }

                // 設定更新
                updateControls();

                // ズーム設定
                CameraPosition position = null;
                // A restored camera is used once: mode 2 takes it as is, mode 1 flattens its tilt
                // to 0. It is then discarded.
                if (savedCameraPosition != null) {
                    switch (mapMode) {
                    case 2:
                        position = savedCameraPosition;
                        break;
                    case 1:
                        position = new CameraPosition.Builder(savedCameraPosition).tilt(0.0f).build();
                        break;
                    }
                    savedCameraPosition = null;
                }
                // Auto mode overrides the restored camera with the follow position; manual mode
                // keeps it. For example, mode 1 with zoom 17 and bearing 30 targets the position
                // with bearing 30 and tilt 0.
                if (autoMode || (position == null)) {
                    switch (mapMode) {
                    case 1:
                        position = new CameraPosition.Builder().zoom(cameraZoom).bearing(cameraBearing).tilt(0).target(
                                new LatLng(location.getLatitude(), location.getLongitude())).build();
                        break;
                    case 2:
                        position = new CameraPosition.Builder().zoom(cameraZoom).tilt(cameraTilt).target(
                                new LatLng(location.getLatitude(), location.getLongitude())).bearing(location.getBearing()).build();
                        break;
                    }
                }
                // The first placement jumps instead of animating, but it still starts the same
                // two-second wait that applyCamera uses.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                updatePending = true;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 2000L);

                // ロード完了コールバック登録
                map.setOnMapLoadedCallback(this);
            } else if (latitude != location.getLatitude() || 
                       longitude != location.getLongitude() ||
                       locationBearing != location.getBearing()) {
                // 位置設定
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setBearing(locationBearing);
                if (locationSource != null) {
                    locationSource.onLocationChanged(location);
                }
                if (marker != null) {
                    marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                    marker.setRotation(location.getBearing());
                }

                // カメラ更新
                applyCamera();
            }
        }
    }

    // アニメーション終了
    protected void onAnimationTimeout() {
        // Ends the wait and cancels the posted timeout, whichever of the two arrived first, also
        // while paused, so the camera moves again after onResume.
        updatePending = false;
        handler.removeMessages(1);
        // Replays a request that arrived during the wait, using the newest position and stored
        // values.
        if (mapReady && map != null && (locationSource != null || marker != null) && hasLocation && overlayVisible) {
            // ロード完了コールバック解除
            map.setOnMapLoadedCallback(null);

            if (refreshPending) {
                applyCamera();
            }
        }
    }

    // 設定更新
    protected void updateControls() {
        // Requires a map; every caller reaches this only after its gate has checked map.
        UiSettings config = map.getUiSettings();

        // Auto mode turns all four gestures off. Manual mode turns them on, except tilt, which is
        // on only in mode 2. A mode outside 1 and 2 changes nothing.
        if (autoMode) {
            // 自動モード
            switch (mapMode) {
            // In auto mode the icon shows the current mode, ic_2d or ic_3d; in manual mode it is
            // ic_center.
            case 1:
                modeButton.setImageResource(R.drawable.ic_2d);
                config.setScrollGesturesEnabled(false);
                config.setRotateGesturesEnabled(false);
                config.setTiltGesturesEnabled(false);
                config.setZoomGesturesEnabled(false);
                break;
            case 2:
                modeButton.setImageResource(R.drawable.ic_3d);
                config.setScrollGesturesEnabled(false);
                config.setRotateGesturesEnabled(false);
                config.setTiltGesturesEnabled(false);
                config.setZoomGesturesEnabled(false);
                break;
            }
        } else {
            //　非自動モード
            switch (mapMode) {
            case 1:
                modeButton.setImageResource(R.drawable.ic_center);
                config.setScrollGesturesEnabled(true);
                config.setRotateGesturesEnabled(true);
                config.setTiltGesturesEnabled(false);
                config.setZoomGesturesEnabled(true);
                break;
            case 2:
                modeButton.setImageResource(R.drawable.ic_center);
                config.setScrollGesturesEnabled(true);
                config.setRotateGesturesEnabled(true);
                config.setTiltGesturesEnabled(true);
                config.setZoomGesturesEnabled(true);
                break;
            }
        }
    }
    
    // カメラ設定
    protected void applyCamera() {
        if (mapReady && map != null && (locationSource != null || marker != null) && hasLocation && overlayVisible) {
            if (autoMode) {
                // During a wait the request is only recorded. For example, two setLocation calls
                // 0.5 s apart give one animation and set refreshPending; when the load callback or
                // the 2 s timeout arrives, the camera animates to the newer position.
                if (!updatePending) {
                    CameraPosition.Builder builder = new CameraPosition.Builder().zoom(cameraZoom);
                    switch (mapMode) {
                    case 1:
                        // Mode 1 keeps the stored bearing fixed, while mode 2 turns the camera to
                        // the position's bearing.
                        builder = builder.bearing(cameraBearing).tilt(0).target(new LatLng(location.getLatitude(), location.getLongitude()));
                        break;
                    case 2:
                        builder = builder.tilt(cameraTilt).target(new LatLng(location.getLatitude(), location.getLongitude())).bearing(location.getBearing());
                        break;
                    }
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    // This animation already includes any recorded request, so the flag is
                    // cleared; a new wait starts with a fresh timeout.
                    refreshPending = false;
                    updatePending = true;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 2000L);

                    // ロード完了コールバック登録
                    map.setOnMapLoadedCallback(this);
                } else {
                    refreshPending = true;
                }
            }
        }
    }

    // 作成
    protected void onCreate(Bundle state) {
        if (application.debugLogging) {
            Log.d("Debug", "MapFrame.onCreate");
        }

        // Stays false until onResume, so nothing below can trigger refreshMap's first show.
        mapReady = false;

        // 構築
        mapFrameView = LayoutInflater.from(activity).inflate(LayoutIds.mapframe, this, false);
        addView(mapFrameView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)(mapFrameView.getLayoutParams());
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mapFrameView.setLayoutParams(params);
        mapContainer = (ViewGroup)(mapFrameView.findViewById(ViewIds.containerMapView));
        // Below API level 12 the map lives in a MapView; from 12 up it lives in a MapFragment.
        if (AndroidVersion.sdkInt < 12) {
            mapHolder = new MapViewHolder(this);
        } else {
            mapHolder = new FragmentMapHolder(this);
        }
        modeButton = (ImageButton)(mapFrameView.findViewById(ViewIds.buttonMapMode));
        zoomControls = (ViewGroup)(mapFrameView.findViewById(ViewIds.frameMapZoom));
        zoomInButton = (ImageButton)(mapFrameView.findViewById(ViewIds.buttonMapZoomUp));
        zoomOutButton = (ImageButton)(mapFrameView.findViewById(ViewIds.buttonMapZoomDown));

        // 変数初期化
        map = null;
        locationSource = null;
        marker = null;

        cameraZoom = settings.zoom;
        // Bearing starts at 0, while zoom, tilt and mode come from settings; restoreState may
        // override all of them.
        cameraBearing = 0;
        cameraTilt = settings.tilt;

        hasLocation = false;
        latitude = 0;
        longitude = 0;
        locationBearing = 0;
        overlayVisible = false;
        // Auto mode is the default for a fresh start.
        autoMode = true;
        mapMode = settings.mapMode;
        updatePending = false;
        refreshPending = false;
        location = new Location("OnboardCameraLocationProvider");
        savedCameraPosition = null;

        // 状態復帰
        if (state != null) {
            restoreState(state);
        }

        // リスナ
        modeButton.setOnClickListener(new ModeButtonListener(this));
        zoomInButton.setOnClickListener(new ZoomInButtonListener(this));
        zoomOutButton.setOnClickListener(new ZoomOutButtonListener(this));

        // 地図ビューを非表示にして作成
        mapContainer.setVisibility(View.INVISIBLE);
        modeButton.setVisibility(View.INVISIBLE);
        zoomInButton.setVisibility(View.INVISIBLE);
        zoomOutButton.setVisibility(View.INVISIBLE);
        // Runs after the container lookup, because the MapView holder adds its view to that
        // container.
        mapHolder.onCreate(state);

        // 地図の各種初期化
        if (map == null) {
            // May still be null with the fragment holder; onResume retries and then installs the
            // resume-time source instead.
            map = mapHolder.getMap();

            if (map != null) {
                // 地図設定
                map.setMapType(1);
                UiSettings config = map.getUiSettings();
                config.setZoomControlsEnabled(false);

                // クリックリスナ登録
                map.setOnMapClickListener(this);

                // 地図のアクティベート
                map.setLocationSource(new ActivateOnCreateListener(this));

                // 位置情報有効
                map.setMyLocationEnabled(true);

                // UI設定
                map.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }         
    }

}
