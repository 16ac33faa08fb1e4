/*
 * Stand-in for the Gimbal SDK's GeoFenceCircle, not the real library: a circle on the earth.
 */
package com.dorrizo.usercontext.protocol;

public class GeoFenceCircle {
    private static final double EARTH_RADIUS_M = 6371000d;

    private double mLatitude;
    private double mLongitude;
    private int mRadius;

    public GeoFenceCircle() {
    }

    public GeoFenceCircle(double latitude, double longitude, int radius) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    /** True when the point lies within the radius (metres) of the centre. */
    public boolean contains(double latitude, double longitude) {
        double dLat = Math.toRadians(latitude - mLatitude);
        double dLng = Math.toRadians(longitude - mLongitude);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(mLatitude)) * Math.cos(Math.toRadians(latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a)) <= mRadius;
    }
}
