/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (the SDK is not rebuilt here): a fix.
 * Without a place database the province and city are unknown (empty); the address is the point written out.
 */
package com.amap.api.location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final String address;
    private final int errorCode;

    AMapLocation(double latitude, double longitude, String address, int errorCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.errorCode = errorCode;
    }

    /** 0 for a fix; otherwise why there is none. */
    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    /** The point as text, or null when the option asked for no address. */
    public String getAddress() {
        return address;
    }
}
