// Stand-in for Google Maps' Circle (not the real library): a circle on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;
    private final List<Circle> map;

    // map: the owning map's circle list; GoogleMap.addCircle makes circles.
    public Circle(CircleOptions options, List<Circle> map) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.map = map;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
