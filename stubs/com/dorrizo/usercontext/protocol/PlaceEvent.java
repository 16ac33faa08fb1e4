/*
 * Stand-in for the Gimbal SDK's PlaceEvent, not the real library: the device arrived at (AT) or
 * left (LEFT) a place.
 */
package com.dorrizo.usercontext.protocol;

public class PlaceEvent {
    public static final String AT = "AT";
    public static final String LEFT = "LEFT";
    /** Every place of this stand-in is a geofence area. */
    public static final String PLACE_TYPE_LOCATION_AREA = "LOCATION-AREA";

    private final long mTime;
    private final Place mPlace;
    private final String mEventType;

    public PlaceEvent(long time, Place place, String eventType) {
        mTime = time;
        mPlace = place;
        mEventType = eventType;
    }

    public long getTime() {
        return mTime;
    }

    public long getPlaceId() {
        return mPlace.getId();
    }

    public String getName() {
        return mPlace.getName();
    }

    public String getPlaceType() {
        return PLACE_TYPE_LOCATION_AREA;
    }

    public String getEventType() {
        return mEventType;
    }

    public Place getPlace() {
        return mPlace;
    }
}
