/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor (the map SDK is not rebuilt here): a marker
 * image.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
