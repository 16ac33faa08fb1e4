/*
 * Stores each module's config JSON string under its mboId in one private preferences file. One
 * shared instance serves every caller.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;

import org.json.JSONObject;

/**
 * Keeps each module's config JSON (ConfigJsonDCMData) under its mboId.
 */
public class ModuleConfigJsonPrefs extends SmartPrefsBase {

    private static final String MODULE_CONFIG_JSON_PREFS = "com.lormeno.module_config_json";

    private static ModuleConfigJsonPrefs sSelf;

    /**
     * Created on first use; later calls ignore their context.
     */
    public static ModuleConfigJsonPrefs getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new ModuleConfigJsonPrefs(context);
        }
        return sSelf;
    }

    private ModuleConfigJsonPrefs(Context context) {
        super(context, MODULE_CONFIG_JSON_PREFS);
    }

    public void saveModuleConfigJson(String mboId, String json) {
        putStringValue(mboId, json);
    }

    /**
     * Gives null when nothing is stored under mboId or the text is not a JSON object.
     */
    public JSONObject getModuleConfigJsonObject(String mboId) {
        return getJsonObject(mboId);
    }
}
