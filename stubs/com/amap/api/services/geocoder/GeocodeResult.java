/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (the SDK is not rebuilt here):
 * the answer to an address search, which the app never makes; it only appears in the listener.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
