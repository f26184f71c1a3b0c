/*
 * Haversine distance in kilometres on a sphere with the mean Earth radius of 6371 km.
 */
package com.calviza.kumwellactivation.utils;

/**
 * Great-circle distance between two points given in degrees.
 */
public class DistanceCalculator {
    private static final double EARTH_RADIUS_KM = 6371.0;

    public double greatCircleInKilometers(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The atan2 form keeps c accurate for points close together; one degree of latitude gives
        // about 111.2 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_KM * c;
    }
}
