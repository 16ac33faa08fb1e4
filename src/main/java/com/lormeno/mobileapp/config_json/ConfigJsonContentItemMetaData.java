/*
 * Holds the contentItemXPath string from a module config, or null when the key is missing.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonContentItemMetaData {

    public String mContentItemXPath;

    public ConfigJsonContentItemMetaData(JSONObject jo, boolean logData) {
        mContentItemXPath = jo.optString("contentItemXPath", null);
    }
}
