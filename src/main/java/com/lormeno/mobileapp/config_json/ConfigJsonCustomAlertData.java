/*
 * Reads nothing from its object; it only marks that "customAlerts" was present.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonCustomAlertData {

    public ConfigJsonCustomAlertData(JSONObject jo, boolean logData) {
    }
}
