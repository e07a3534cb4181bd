/*
 * Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate (the map SDK is not rebuilt here): a change of zoom or
 * of centre, made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    /** The new zoom level, or null to keep it. */
    final Float zoom;
    /** The new centre, or null to keep it. */
    final LatLng target;

    CameraUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
