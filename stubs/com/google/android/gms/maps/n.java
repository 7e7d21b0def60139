/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** MapFragment (platform fragment) showing a map view. */
public class n extends Fragment {
    private MapView view = null;

    public static n a() {
        return new n();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        view = new MapView(inflater.getContext());
        return view;
    }

    public c c() {
        return view != null ? view.getMap() : null;
    }
}
