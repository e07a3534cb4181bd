/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (the SDK is not rebuilt here): it
 * reads a fixed point from the system property healthy.location ("latitude,longitude"; default 39.9087,116.3975,
 * in Beijing) and, on startLocation, gives it to the listener once, on the main thread. An empty setting plays a
 * failed fix, as the SDK reports one: error code 4 (no network), zero coordinates and no address.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AMapLocationClient {
    private static final String DEFAULT_LOCATION = "39.9087,116.3975";

    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        String setting = System.getProperty("healthy.location", DEFAULT_LOCATION);
        final AMapLocation location;
        if (setting.isEmpty()) {
            location = new AMapLocation(0, 0, null, 4);
        } else {
            String[] point = setting.split(",");
            double latitude = Double.parseDouble(point[0].trim());
            double longitude = Double.parseDouble(point[1].trim());
            String address = option.needAddress
                    ? String.format(Locale.US, "纬度 %.6f, 经度 %.6f", latitude, longitude) : null;
            location = new AMapLocation(latitude, longitude, address, 0);
        }
        final AMapLocationListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onLocationChanged(location);
                }
            }
        });
    }
}
