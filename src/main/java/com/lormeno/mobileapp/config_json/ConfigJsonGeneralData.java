/*
 * Holds lastContentUpdate, which is 0 when the key is missing.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonGeneralData {

    public long mLastContentUpdate;

    public ConfigJsonGeneralData(JSONObject jo, boolean logData) {
        mLastContentUpdate = jo.optLong("lastContentUpdate");
    }
}
