/*
 * Builds a module config from its JSON root. Each nested section becomes its own object only when
 * the key holds a JSON object; otherwise the field stays null. The "fields" and "sharableFields"
 * arrays are copied into string arrays. logData prints the whole root once and is handed down to
 * every section.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The config of a data-driven module (assets/standalone/config_<mboId>.json or its download):
 * its views, where its content comes from and which content fields it has.
 */
public class ConfigJsonDCMData {

    public ConfigJsonViewsData views;
    public ConfigJsonDCMOptionsData dcmOptions;
    public ConfigJsonGeneralData generalData;
    public ConfigJsonCustomAlertData customAlerts;
    public ConfigJsonContentItemMetaData contentItemMeta;
    public String[] fields;
    public String[] sharableFields;

    /**
     * This flag is false when "dataRemoteHosted" is missing.
     */
    private boolean mDataRemoteHosted;

    public ConfigJsonDCMData(JSONObject jo, boolean logData) {
        // The whole object is logged once here; the sections receive the flag as well.
        if (logData) DebugLog.v(jo);
        JSONObject o = jo.optJSONObject("views");
        if (o != null) {
            views = new ConfigJsonViewsData(o, logData);
        }
        o = jo.optJSONObject("dcmOptions");
        if (o != null) {
            dcmOptions = new ConfigJsonDCMOptionsData(o, logData);
        }
        o = jo.optJSONObject("general");
        if (o != null) {
            generalData = new ConfigJsonGeneralData(o, logData);
        }
        o = jo.optJSONObject("customAlerts");
        if (o != null) {
            customAlerts = new ConfigJsonCustomAlertData(o, logData);
        }
        o = jo.optJSONObject("contentItemMeta");
        if (o != null) {
            contentItemMeta = new ConfigJsonContentItemMetaData(o, logData);
        }
        fields = toStringArray(jo.optJSONArray("fields"));
        sharableFields = toStringArray(jo.optJSONArray("sharableFields"));
        mDataRemoteHosted = jo.optBoolean("dataRemoteHosted");
    }

    public boolean isDataRemoteHosted() {
        return mDataRemoteHosted;
    }

    /**
     * Returns null for a missing array and a zero-length array for an empty one. Each element is
     * read as a string, so a number 5 becomes "5".
     */
    private static String[] toStringArray(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        String[] result = new String[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            result[i] = arr.optString(i);
        }
        return result;
    }
}
