// Stand-in for the AMap 3D map SDK, whose map needs native libraries and tile servers that the JVM
// lacks; see com.amap.api.maps.MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera move: the new centre and zoom level. Made by CameraUpdateFactory. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
