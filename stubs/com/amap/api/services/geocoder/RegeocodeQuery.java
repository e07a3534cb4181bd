/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery (the SDK is not rebuilt here):
 * which point to describe. The stand-in names the point itself, so radius and coordinate type change nothing.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
