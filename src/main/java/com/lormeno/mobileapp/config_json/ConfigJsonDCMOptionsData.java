/*
 * Holds the "retrieve" section of a module's dcmOptions; mRetrieve stays null when that key is not
 * an object.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonDCMOptionsData {

    public ConfigJsonRetrieveData mRetrieve;

    public ConfigJsonDCMOptionsData(JSONObject jo, boolean logData) {
        JSONObject o = jo.optJSONObject("retrieve");
        if (o != null) {
            mRetrieve = new ConfigJsonRetrieveData(o, logData);
        }
    }
}
