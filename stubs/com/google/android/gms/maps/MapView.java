/*
 * Stand-in for Google Play services (maps v2 as this app calls it, under the names it calls),
 * which no package registry serves with this API. It draws no map: it keeps what it is told.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The map view: a plain coloured area holding one map. */
public class MapView extends FrameLayout {
    private final c map = new c();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xa5, 0xd6, 0xa7));
    }

    public c getMap() {
        return map;
    }

    public void a(Bundle state) {
    }

    public void a() {
    }

    public void b() {
    }

    public void b(Bundle outState) {
    }

    public void c() {
    }

    public void d() {
    }
}
