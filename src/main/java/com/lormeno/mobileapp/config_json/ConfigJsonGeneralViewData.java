package com.lormeno.mobileapp.config_json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One view of a module (carousel page, detail, header or footer): its theme and its components.
 */
public class ConfigJsonGeneralViewData {

    public ConfigJsonThemeData mTheme;
    public ConfigJsonBaseData[] mChildDataArr;

    public ConfigJsonGeneralViewData(JSONObject jo, boolean logData) {
        JSONObject o = jo.optJSONObject("theme");
        if (o != null) {
            mTheme = new ConfigJsonThemeData(o, logData);
        }
        JSONArray arr = jo.optJSONArray("children");
        if (arr != null) {
            mChildDataArr = new ConfigJsonBaseData[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                mChildDataArr[i] = new ConfigJsonBaseData(arr.optJSONObject(i), logData);
            }
        }
    }
}
