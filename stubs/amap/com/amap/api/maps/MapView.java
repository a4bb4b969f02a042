// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap). The real MapView renders through AMap's
// native library and tile servers, which can't load or run on the JVM, so this view draws nothing.
// It keeps the map's state instead (camera, markers, listeners): after onCreate and onResume it
// reports the map as loaded, and a tap on the view reaches the click listener with the point under
// the finger, projected from the camera centre and zoom as on the real map. Only the members the
// app calls exist.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final double TILE_SIZE = 256.0;

    private final AMap map = new AMap();
    private boolean created;
    private boolean loaded;
    private boolean destroyed;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    /** The first resume after onCreate loads the map, provided the privacy answers were given. */
    public void onResume() {
        if (!created || destroyed || loaded || !MapsInitializer.privacyAccepted()) return;
        loaded = true;
        map.dispatchMapLoaded();
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loaded || destroyed) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    map.dispatchMapClick(pointAt(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Web Mercator: the camera target sits at the view's centre, and one tile spans 256 dp.
    private LatLng pointAt(float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        double world = TILE_SIZE * Math.pow(2, map.cameraZoom());
        LatLng centre = map.cameraTarget();
        double sinLat = Math.sin(Math.toRadians(centre.latitude));
        double centreX = (centre.longitude + 180.0) / 360.0 * world;
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
        double worldX = centreX + (x - getWidth() / 2.0) / density;
        double worldY = centreY + (y - getHeight() / 2.0) / density;
        double longitude = worldX / world * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * worldY / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
