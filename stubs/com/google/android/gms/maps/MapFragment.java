/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Map fragment (platform fragment) showing a map view. */
public class MapFragment extends Fragment {
    private MapView view = null;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        view = new MapView(inflater.getContext());
        return view;
    }

    public GoogleMap getMap() {
        return view != null ? view.getMap() : null;
    }
}
