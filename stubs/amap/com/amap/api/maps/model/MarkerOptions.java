// Stand-in for the AMap 3D map SDK, whose map needs native libraries and tile servers that the JVM
// lacks; see com.amap.api.maps.MapView.
package com.amap.api.maps.model;

/** Builder for a marker; only the position is kept. */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
