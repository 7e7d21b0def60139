package jp.solretia.onboard.camera;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;

//************************************************************************
// 地図ビュー保持
//************************************************************************
public class MapViewHolder {

    protected MapView mapView;

    final OnboardMapFrame owner;

    // 生成
    protected MapViewHolder(OnboardMapFrame owner) {
        this.owner = owner;

        // mapView stays null until onCreate; every other method assumes onCreate has already run.
        mapView = null;
    }
    
    // 復旧時
    protected void onResume() {
        mapView.a();
    }

    // 作成
    protected void onCreate(Bundle state) {
        mapView = new MapView(owner.activity);
        // The view is added to the container before creation, so the container must already exist.
        owner.mapContainer.addView(mapView);
        try {
            com.google.android.gms.maps.s.a(owner.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.a(state);
    }

    // 一時停止
    protected void onPause() {
        mapView.b();
    }

    // 状態保存
    protected void onSaveInstanceState(Bundle outState) {
        mapView.b(outState);
    }

    // 破棄
    protected void onDestroy() {
        mapView.c();
    }

    // メモリ不足
    protected void onLowMemory() {
        mapView.d();
    }

    // 地図の取得
    protected com.google.android.gms.maps.c getMap() {
        return mapView.getMap();
    }
}
