package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

/**
 * width and height are fractions of AppConstants.USABLE_WIDTH and USABLE_HEIGHT.
 */
public class ConfigJsonThemeData {

    public String colorBg;
    public double width;
    public double height;

    public ConfigJsonThemeData(JSONObject jo, boolean logData) {
        colorBg = jo.optString("colorBg", null);
        width = jo.optDouble("width", 1.0);
        height = jo.optDouble("height", 1.0);
    }
}
