// Stand-in for Google Maps' Marker (not the real library): a marker on a stand-in GoogleMap.
// getIcon() is a read-back helper for tests.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;

    // map: the owning map's marker list; GoogleMap.addMarker makes markers.
    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        map.remove(this);
    }
}
