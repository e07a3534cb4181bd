/*
 * Stand-in for the AMap SDK's com.amap.api.maps.MapView (the map SDK is not rebuilt here, and no tiles are fetched):
 * a plain drawn map, a grid of latitude and longitude lines with the markers on it and the centre's coordinates
 * written at the bottom. Dragging moves the camera. Usable from XML; the activity passes its lifecycle on.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.Locale;

public class MapView extends View {
    private static final String KEY_LATITUDE = "amap.latitude";
    private static final String KEY_LONGITUDE = "amap.longitude";
    private static final String KEY_ZOOM = "amap.zoom";

    private final AMap map = new AMap(this);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.parseColor("#C9D6C3"));
        gridPaint.setStrokeWidth(density);
        markerPaint.setColor(Color.parseColor("#E53935"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(12 * density);
        setBackgroundColor(Color.parseColor("#EEF3EA"));
    }

    /** Restores the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LATITUDE)) {
            map.target = new LatLng(savedInstanceState.getDouble(KEY_LATITUDE), savedInstanceState.getDouble(KEY_LONGITUDE));
            map.zoom = savedInstanceState.getFloat(KEY_ZOOM);
        }
    }

    public AMap getMap() {
        return map;
    }

    /** Nothing loads in the background, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing loads in the background, so there is nothing to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
        map.setOnCameraChangeListener(null);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble(KEY_LATITUDE, map.target.latitude);
        outState.putDouble(KEY_LONGITUDE, map.target.longitude);
        outState.putFloat(KEY_ZOOM, map.zoom);
    }

    /** Pixels per degree at the current zoom (a flat projection: 256 dp for the whole world at zoom 0). */
    private float scale() {
        return (float) (256 * density * Math.pow(2, map.zoom) / 360);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = scale();
                // Dragging down moves the centre north, clamped to ±85°; longitude wraps into
                // −180..180, so 190 becomes −170.
                double latitude = Math.max(-85, Math.min(85, map.target.latitude + (event.getY() - lastY) / scale));
                double longitude = map.target.longitude - (event.getX() - lastX) / scale;
                longitude = ((longitude + 540) % 360) - 180;
                lastX = event.getX();
                lastY = event.getY();
                map.target = new LatLng(latitude, longitude);
                dragged = true;
                map.cameraMoved(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    map.cameraMoved(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In this stub the map is only a grid of latitude and longitude lines, the markers and the
        // centre's coordinates, drawn with degrees scaled evenly on both axes; AMap's own MapView
        // draws fetched tiles in a Mercator projection, so spacing north and south of the centre
        // differs from it.
        float scale = scale();
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // Grid lines about 64 dp apart, on round multiples of their spacing in degrees.
        double step = Math.pow(2, Math.ceil(Math.log(64 * density / scale) / Math.log(2)));
        double west = map.target.longitude - centreX / scale;
        for (double lon = Math.floor(west / step) * step; lon <= west + getWidth() / scale; lon += step) {
            float x = (float) (centreX + (lon - map.target.longitude) * scale);
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        double south = map.target.latitude - centreY / scale;
        for (double lat = Math.floor(south / step) * step; lat <= south + getHeight() / scale; lat += step) {
            float y = (float) (centreY - (lat - map.target.latitude) * scale);
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        for (Marker marker : map.markers) {
            LatLng position = marker.getPosition();
            if (position == null) {
                continue;
            }
            float x = (float) (centreX + (position.longitude - map.target.longitude) * scale);
            float y = (float) (centreY - (position.latitude - map.target.latitude) * scale);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 8 * density, markerPaint);
            }
        }
        canvas.drawText(String.format(Locale.US, "纬度 %.6f, 经度 %.6f", map.target.latitude, map.target.longitude),
                8 * density, getHeight() - 8 * density, textPaint);
    }
}
