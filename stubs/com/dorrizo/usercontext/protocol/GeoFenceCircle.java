/*
 * Stand-in for the Gimbal SDK's GeoFenceCircle, not the real library: a circle on the earth.
 */
package com.dorrizo.usercontext.protocol;

import android.location.Location;

public class GeoFenceCircle {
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
        float[] distance = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, latitude, longitude, distance);
        return distance[0] <= mRadius;
    }
}
