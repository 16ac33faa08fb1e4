/*
 * Unwraps the "configData" object. configData stays null when that key is missing or is not an
 * object.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonApplicationData {

    public ConfigJsonApplicationConfigData configData;

    public ConfigJsonApplicationData(JSONObject jo, boolean logData) {
        JSONObject o = jo.optJSONObject("configData");
        if (o != null) {
            configData = new ConfigJsonApplicationConfigData(o, logData);
        }
    }
}
