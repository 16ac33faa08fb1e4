/*
 * Reads a tab's id and label, each null when missing.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonTabData {

    public String id;
    public String label;

    public ConfigJsonTabData(JSONObject jo, boolean logData) {
        id = jo.optString("id", null);
        label = jo.optString("label", null);
    }
}
