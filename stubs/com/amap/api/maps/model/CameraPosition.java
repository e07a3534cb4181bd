/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.CameraPosition (the map SDK is not rebuilt here): where the
 * stand-in MapView looks.
 */
package com.amap.api.maps.model;

public final class CameraPosition {
    /** The point at the centre of the map. */
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
