/*
 * Hosts the map in a MapFragment added to the map container, for API level 12 and above. The
 * fragment is added through the activity's FragmentManager, which drives the fragment's lifecycle.
 * The parent's MapView forwarding is therefore replaced by empty overrides, and only getMap
 * reaches the fragment.
 */
package jp.solretia.onboard.camera;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

//************************************************************************
// フラグメントによる地図保持
//************************************************************************
@TargetApi(12)
public class FragmentMapHolder extends MapViewHolder {

    protected MapFragment fragment = null;

    final OnboardMapFrame owner;

    // 生成
    protected FragmentMapHolder(OnboardMapFrame owner) {
        // The parent constructor leaves mapView null, so every parent method that touches it is
        // overridden here.
        super(owner);

        this.owner = owner;
    }
    
    // 復旧時
    @Override
    protected void onResume() {
    }

    // 作成
    @Override
    protected void onCreate(Bundle state) {
        fragment = MapFragment.newInstance();

        // フラグメント追加
        FragmentTransaction transaction = owner.activity.getFragmentManager().beginTransaction();
        transaction.add(ViewIds.containerMapView, fragment);
        // commit only schedules the transaction, so the fragment's view, and its map, may not
        // exist yet when the frame first asks for the map.
        transaction.commit();

        if (state == null) {
            // Retaining is requested only on a fresh start, so the retained fragment survives
            // configuration changes without being set up again.
            fragment.setRetainInstance(true);
        }
    }

    // 一時停止
    @Override
    protected void onPause() {
    }

    // 状態保存
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    // 破棄
    @Override
    protected void onDestroy() {
    }

    // メモリ不足
    @Override
    protected void onLowMemory() {
    }

    // 地図の取得
    @Override
    protected GoogleMap getMap() {
        // Returns null while the fragment's view is not ready; the frame retries in onResume.
        return fragment.getMap();
    }
}
