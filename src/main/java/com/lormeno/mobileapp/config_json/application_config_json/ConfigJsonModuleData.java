/*
 * Reads one module entry into string fields and keeps a reference to the source object for callers
 * that need other keys.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * One entry of the app config's "modules" array. Keeps the object it was built from.
 */
public class ConfigJsonModuleData {

    public String id;
    public String mboId;
    public String dataType;
    public String label;
    public String configUrl;

    private final JSONObject mJsonObject;

    public ConfigJsonModuleData(JSONObject jo, boolean logData) {
        if (logData) DebugLog.v(jo);
        // The same object is stored, not a copy.
        mJsonObject = jo;
        id = jo.optString("id", null);
        mboId = jo.optString("mboId", null);
        dataType = jo.optString("dataType", null);
        label = jo.optString("label", null);
        configUrl = jo.optString("configUrl", null);
    }

    /**
     * Later edits made through this object do not update the fields, which were copied in the
     * constructor.
     */
    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
