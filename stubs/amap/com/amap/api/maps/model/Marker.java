// Stand-in for the AMap 3D map SDK, whose map needs native libraries and tile servers that the JVM
// lacks; see com.amap.api.maps.MapView.
package com.amap.api.maps.model;

/** A marker placed on a map; remove() takes it off the map that added it. */
public final class Marker {
    /** Implemented by the map that owns the marker. */
    public interface Owner {
        void removeMarker(Marker marker);
    }

    private final Owner owner;
    private final LatLng position;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        owner.removeMarker(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
