/*
 * Stand-in for Google Play services (maps v2 as this app calls it), which no package registry
 * serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The map view: a plain coloured area holding one map. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xa5, 0xd6, 0xa7));
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls do nothing here; the real view must receive them, onCreate first, to run its
     * map.
     */
    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
