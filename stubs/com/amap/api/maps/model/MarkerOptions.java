/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions (the map SDK is not rebuilt here): what
 * AMap.addMarker draws.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The stand-in map drags the whole map, never a marker, so this changes nothing. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
