/*
 * Copies the Cellforce settings. enabled defaults to false, and each URL or key is null when
 * missing.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonCellforceData {

    public boolean mEnabled;
    public String mCellforceApiKey;
    public String mDeviceRegistrationURL;
    public String mCustomLocationURL;
    public String mCustomTargetListURL;

    public ConfigJsonCellforceData(JSONObject jo, boolean logData) {
        mEnabled = jo.optBoolean("enabled");
        // The field is filled from the JSON key "apiKey".
        mCellforceApiKey = jo.optString("apiKey", null);
        mDeviceRegistrationURL = jo.optString("deviceRegistrationURL", null);
        mCustomLocationURL = jo.optString("customLocationURL", null);
        mCustomTargetListURL = jo.optString("customTargetListURL", null);
    }
}
