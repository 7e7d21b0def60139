/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Map fragment of the support library showing a map view. */
public class SupportMapFragment extends Fragment {
    private MapView view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // A new map view gets no lifecycle calls, unlike the real fragment.
        view = new MapView(inflater.getContext());
        return view;
    }

    public GoogleMap getMap() {
        return view != null ? view.getMap() : null;
    }
}
