// Stand-in for the AMap 3D map SDK, whose map needs native libraries and tile servers that the JVM
// lacks; see com.amap.api.maps.MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres the camera on target at the given zoom, kept within the SDK's range of 3 to 20. */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, Math.max(3f, Math.min(20f, zoom)));
    }
}
