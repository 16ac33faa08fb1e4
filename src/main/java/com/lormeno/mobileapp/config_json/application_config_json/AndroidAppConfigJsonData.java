/*
 * Builds the whole application config from its JSON root. The appFeatures and applicationConfig
 * objects each become a wrapper, or stay null when their key is missing. The tabs and modules
 * arrays become typed arrays in the same order and length. The logData flag is passed to every
 * nested constructor.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application config (res/raw/android_app_config.json): features, application data, tabs
 * and modules.
 */
public class AndroidAppConfigJsonData {

    public ConfigJsonAppFeaturesData appFeaturesConfigData;
    public ConfigJsonApplicationData applicationConfigData;
    public ConfigJsonTabData[] tabsConfigData;
    public ConfigJsonModuleData[] modulesConfigData;

    public AndroidAppConfigJsonData(JSONObject jo, boolean logData) {
        // The root is logged once; module entries log their own objects again when the flag is
        // set.
        if (logData) DebugLog.v(jo);
        JSONObject o = jo.optJSONObject("appFeatures");
        if (o != null) {
            appFeaturesConfigData = new ConfigJsonAppFeaturesData(o, logData);
        }
        o = jo.optJSONObject("applicationConfig");
        if (o != null) {
            applicationConfigData = new ConfigJsonApplicationData(o, logData);
        }
        JSONArray arr = jo.optJSONArray("tabs");
        if (arr != null) {
            // A present but empty array gives a zero-length array, while a missing key leaves the
            // field null.
            tabsConfigData = new ConfigJsonTabData[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                tabsConfigData[i] = new ConfigJsonTabData(arr.optJSONObject(i), logData);
            }
        }
        arr = jo.optJSONArray("modules");
        if (arr != null) {
            modulesConfigData = new ConfigJsonModuleData[arr.length()];
            // Each element is read as a JSON object and built in place, so the i-th module here is
            // the i-th entry of the JSON array.
            for (int i = 0; i < arr.length(); i++) {
                modulesConfigData[i] = new ConfigJsonModuleData(arr.optJSONObject(i), logData);
            }
        }
    }
}
