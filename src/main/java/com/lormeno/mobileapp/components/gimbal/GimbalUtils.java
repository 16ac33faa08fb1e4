package com.lormeno.mobileapp.components.gimbal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display texts of Gimbal statuses and events.
 */
public class GimbalUtils
{
    public static String formStatusMessage(int statusCode, String statusMsg)
    {
        return String.format(Locale.US, "%s (%d)", statusMsg, statusCode);
    }

    public static String formDateTime(long time)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * @param placeName Place name.
     * @param evType Event Type ("AT" | "LEFT").
     */
    public static String formPlaceSummary(String placeName, String evType)
    {
        if ("AT".equals(evType))
            return "Arrived at " + placeName;
        if ("LEFT".equals(evType))
            return "Left " + placeName;
        return evType + " " + placeName;
    }
}
