// Stand-in for Google Maps' Circle (not the real library): a circle on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> map;

    // map: the owning map's circle list; GoogleMap.addCircle makes circles.
    public Circle(CircleOptions options, List<Circle> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public void remove() {
        map.remove(this);
    }
}
