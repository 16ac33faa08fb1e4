/*
 * Reads the standalone flag and the optional Gimbal and Cellforce sections; each section stays
 * null when its key is not an object.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonAppFeaturesData {

    public boolean standAloneMode;
    public ConfigJsonGimbalData mGimbalConfigData;
    public ConfigJsonCellforceData mCellforceConfigData;

    public ConfigJsonAppFeaturesData(JSONObject jo, boolean logData) {
        // A missing key means false.
        standAloneMode = jo.optBoolean("standAloneMode");
        JSONObject o = jo.optJSONObject("gimbal");
        if (o != null) {
            mGimbalConfigData = new ConfigJsonGimbalData(o, logData);
        }
        o = jo.optJSONObject("cellforce");
        if (o != null) {
            mCellforceConfigData = new ConfigJsonCellforceData(o, logData);
        }
    }
}
