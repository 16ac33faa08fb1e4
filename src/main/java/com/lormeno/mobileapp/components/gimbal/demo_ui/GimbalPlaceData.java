package com.lormeno.mobileapp.components.gimbal.demo_ui;

import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceAttributes;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * A private place to create: its name, circle and the attributes GimbalManager reads at its
 * events.
 */
public class GimbalPlaceData
{
    public String mName;
    public double mLaditude;
    public double mLongitude;
    public int mRadious;          // meters
    public String mContactNbr;    // texted at the place's events
    public boolean mAudioAtPlace;
    public boolean mAudioLeftPlace;

    public GimbalPlaceData(String name, double laditude, double longitude, int radious)
    {
        mName = name;
        mLaditude = laditude;
        mLongitude = longitude;
        mRadious = radious;
    }

    public void logSelf()
    {
        DebugLog.d("name=" + mName, "lat=" + mLaditude, "lng=" + mLongitude, "radius=" + mRadious, "contact=" + mContactNbr);
    }

    /**
     * @return the Place, without its geofence.
     */
    public Place createPlaceObj()
    {
        Place place = new Place();
        place.setName(mName);
        PlaceAttributes attrs = place.getPlaceAttributes();
        attrs.put("gimbal_place_attr_contact", mContactNbr);
        attrs.put("gimbal_place_attr_audio_atPlace", String.valueOf(mAudioAtPlace));
        attrs.put("gimbal_place_attr_audio_leftPlace", String.valueOf(mAudioLeftPlace));
        return place;
    }
}
