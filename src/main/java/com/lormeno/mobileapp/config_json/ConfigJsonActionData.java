package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

/**
 * What a tap on a component does; for "link" the url is mUrl or the value of column mField.
 */
public class ConfigJsonActionData {

    public String mType;
    public String mUrl;
    public String mField;

    public ConfigJsonActionData(JSONObject jo, boolean logData) {
        mType = jo.optString("type", null);
        mUrl = jo.optString("url", null);
        mField = jo.optString("field", null);
    }
}
