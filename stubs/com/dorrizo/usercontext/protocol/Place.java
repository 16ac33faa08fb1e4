/*
 * Stand-in for the Gimbal SDK's Place, not the real library: a named geofence with attributes;
 * the place connector gives it its id.
 */
package com.dorrizo.usercontext.protocol;

public class Place {
    private long mId;
    private String mName;
    private GeoFenceCircle mGeoFence;
    private final PlaceAttributes mAttributes = new PlaceAttributes();

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public GeoFenceCircle getGeoFence() {
        return mGeoFence;
    }

    public void setGeoFence(GeoFenceCircle geoFence) {
        mGeoFence = geoFence;
    }

    public PlaceAttributes getPlaceAttributes() {
        return mAttributes;
    }
}
