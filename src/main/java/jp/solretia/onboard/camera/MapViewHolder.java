/*
 * Hosts the map in a MapView placed in the frame's map container and forwards each lifecycle call
 * to that view. onCreate must run first, because every other method dereferences the view it
 * creates.
 */
package jp.solretia.onboard.camera;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

//************************************************************************
// 地図ビュー保持
//************************************************************************
public class MapViewHolder {

    protected MapView mapView;

    final OnboardMapFrame owner;

    // 生成
    protected MapViewHolder(OnboardMapFrame owner) {
        this.owner = owner;

        // Stays null until onCreate, so any earlier lifecycle call would throw.
        mapView = null;
    }
    
    // 復旧時
    protected void onResume() {
        mapView.onResume();
    }

    // 作成
    protected void onCreate(Bundle state) {
        mapView = new MapView(owner.activity);
        // Uses the container looked up by the frame's onCreate, which must run before this.
        owner.mapContainer.addView(mapView);
        try {
            MapsInitializer.initialize(owner.activity);
        } catch (Exception e) {
            // A failed map initialization is only printed, and the view is still created below.
            e.printStackTrace();
        }
        mapView.onCreate(state);
    }

    // 一時停止
    protected void onPause() {
        mapView.onPause();
    }

    // 状態保存
    protected void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    // 破棄
    protected void onDestroy() {
        mapView.onDestroy();
    }

    // メモリ不足
    protected void onLowMemory() {
        mapView.onLowMemory();
    }

    // 地図の取得
    protected GoogleMap getMap() {
        return mapView.getMap();
    }
}
