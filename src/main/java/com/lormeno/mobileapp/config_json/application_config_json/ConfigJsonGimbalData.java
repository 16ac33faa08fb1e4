/*
 * Gimbal settings: enabled defaults to false and optInUrl to null.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonGimbalData {

    public boolean mEnabled;
    public String mOptInUrl;

    public ConfigJsonGimbalData(JSONObject jo, boolean logData) {
        mEnabled = jo.optBoolean("enabled");
        mOptInUrl = jo.optString("optInUrl", null);
    }
}
