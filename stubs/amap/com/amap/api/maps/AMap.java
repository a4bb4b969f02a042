// Stand-in for the AMap 3D map SDK, whose map needs native libraries and tile servers that the JVM
// lacks; see com.amap.api.maps.MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

/** The map controller behind a MapView: camera, markers and listeners, kept as plain state. */
public class AMap implements Marker.Owner {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private OnMapLoadedListener loadedListener;
    private OnMapClickListener clickListener;
    private final List<Marker> markers = new ArrayList<>();
    // The SDK opens on Beijing at zoom 10 until the camera is moved.
    private LatLng cameraTarget = new LatLng(39.90923, 116.397428);
    private float cameraZoom = 10f;

    AMap() {
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.loadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.clickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null || update.target == null) return;
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    @Override
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    void dispatchMapLoaded() {
        if (loadedListener != null) loadedListener.onMapLoaded();
    }

    void dispatchMapClick(LatLng latLng) {
        if (clickListener != null) clickListener.onMapClick(latLng);
    }

    LatLng cameraTarget() {
        return cameraTarget;
    }

    float cameraZoom() {
        return cameraZoom;
    }

    void clear() {
        markers.clear();
        loadedListener = null;
        clickListener = null;
    }
}
