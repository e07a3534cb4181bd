/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.Marker (the map SDK is not rebuilt here): a marker on the
 * stand-in MapView, redrawn when it moves.
 */
package com.amap.api.maps.model;

import android.view.View;

public final class Marker {
    private final View map;
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(View map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
