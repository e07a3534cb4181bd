/*
 * Stand-in for the AMap SDK's com.amap.api.maps.AMap (the map SDK is not rebuilt here): the camera and markers of
 * the stand-in MapView. A camera move, from code or from dragging the map, goes to the camera change listener.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    /** The centre of the map; it starts on Beijing. */
    LatLng target = new LatLng(39.9087, 116.3975);
    float zoom = 10;
    private OnCameraChangeListener cameraChangeListener;

    public interface OnCameraChangeListener {
        /** The camera is moving (each step of a drag). */
        void onCameraChange(CameraPosition cameraPosition);

        /** The camera stopped. */
        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            zoom = Math.max(3, Math.min(20, update.zoom));
        }
        if (update.target != null) {
            target = update.target;
        }
        cameraMoved(true);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Redraws and tells the listener; finished is false while a drag goes on. */
    void cameraMoved(boolean finished) {
        view.invalidate();
        if (cameraChangeListener == null) {
            return;
        }
        CameraPosition position = new CameraPosition(target);
        cameraChangeListener.onCameraChange(position);
        if (finished) {
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }
}
