/*
 * Stand-in for the Gimbal SDK's PrivatePointOfInterest, not the real library: an area the device
 * was reported in.
 */
package com.dorrizo.usercontext.protocol;

public class PrivatePointOfInterest {
    private final GeoFenceCircle mArea;

    public PrivatePointOfInterest(GeoFenceCircle area) {
        mArea = area;
    }

    public GeoFenceCircle getGeoFence() {
        return mArea;
    }
}
