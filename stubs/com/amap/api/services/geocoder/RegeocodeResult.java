/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeResult (the SDK is not rebuilt here).
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
