/*
 * Holds the retrieve url, or null when the key is missing.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonRetrieveData {

    public String url;

    public ConfigJsonRetrieveData(JSONObject jo, boolean logData) {
        url = jo.optString("url", null);
    }
}
