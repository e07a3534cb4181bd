/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.LatLng (the map SDK is not rebuilt here): a point in degrees.
 */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
