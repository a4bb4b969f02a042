// Stand-in for the AMap 3D map SDK, whose map needs native libraries that the JVM lacks; see MapView.
// The conversion is the published WGS-84 → GCJ-02 offset formula, so converted points land where
// the real SDK puts them to within a few metres.
package com.amap.api.maps;

import android.content.Context;
import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private static final double SEMI_MAJOR_AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.coord = latLng;
        return this;
    }

    /** The converted point, the point itself outside the data area, or null without a point. */
    public LatLng convert() {
        if (coord == null) return null;
        if (from != CoordType.GPS || !isAMapDataAvailable(coord.latitude, coord.longitude)) return coord;
        double x = coord.longitude - 105.0;
        double y = coord.latitude - 35.0;
        double dLat = offsetLatitude(x, y);
        double dLng = offsetLongitude(x, y);
        double radLat = coord.latitude / 180.0 * Math.PI;
        double magic = 1 - ECCENTRICITY_SQUARED * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
        dLng = dLng * 180.0 / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(coord.latitude + dLat, coord.longitude + dLng);
    }

    /** True inside the mainland bounding box, where GCJ-02 differs from GPS coordinates. */
    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }

    private static double offsetLatitude(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double offsetLongitude(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
