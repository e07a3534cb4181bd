/*
 * Stand-in for the AMap SDK's com.amap.api.maps.UiSettings (the map SDK is not rebuilt here).
 */
package com.amap.api.maps;

public final class UiSettings {

    UiSettings() {
    }

    /** The stand-in map draws no zoom buttons, so there is nothing to show or hide. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
