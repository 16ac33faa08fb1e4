package com.lormeno.mobileapp.components.gimbal.demo_ui;

import com.dorrizo.usercontext.protocol.Place;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * A private place to create: its name, circle and the contact GimbalManager texts at its events.
 */
public class GimbalPlaceData
{
    public String mName;
    public double mLatitude;
    public double mLongitude;
    public int mRadius;          // meters
    public String mContactNbr;    // texted at the place's events

    public GimbalPlaceData(String name, double latitude, double longitude, int radius)
    {
        mName = name;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public void logSelf()
    {
        DebugLog.d("name=" + mName, "lat=" + mLatitude, "lng=" + mLongitude, "radius=" + mRadius, "contact=" + mContactNbr);
    }

    /**
     * @return the Place, without its geofence.
     */
    public Place createPlaceObj()
    {
        Place place = new Place();
        place.setName(mName);
        place.getPlaceAttributes().put("gimbal_place_attr_contact", mContactNbr);
        return place;
    }
}
