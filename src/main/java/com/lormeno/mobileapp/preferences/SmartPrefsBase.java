package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String values in one private SharedPreferences file.
 */
public class SmartPrefsBase {

    protected final SharedPreferences mPrefs;

    public SmartPrefsBase(Context context, String prefsName) {
        mPrefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putStringValue(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public String getStringValue(String key) {
        return mPrefs.getString(key, null);
    }

    /**
     * Returns null when nothing is stored under key or the stored string is not a JSON object.
     */
    public JSONObject getJsonObject(String key) {
        String jsonStr = getStringValue(key);
        if (jsonStr == null) {
            return null;
        }
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            DebugLog.ex(e, key);
            return null;
        }
    }
}
