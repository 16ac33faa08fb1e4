package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.preferences.SmartPrefsBase;

import org.json.JSONObject;

import java.util.TreeMap;

/**
 * The device's Cellforce registration state and the register params last sent.
 */
public class CellforcePrefs extends SmartPrefsBase {

	private static final String CELLFORCE_PREFS = "com.mobilesmith.cellforce";

	private static final String KEY_DEVICE_REGISTERED = "device_registered";
	private static final String KEY_SENT_PARAMS = "sent_params";

	public CellforcePrefs(Context context) {
		super(context, CELLFORCE_PREFS);
	}

	public boolean getDeviceRegistered() {
		return mPrefs.getBoolean(KEY_DEVICE_REGISTERED, false);
	}

	public void putDeviceRegistered(boolean registered) {
		mPrefs.edit().putBoolean(KEY_DEVICE_REGISTERED, registered).commit();
	}

	/**
	 * Compares the params with those last sent, then saves them as the last sent.
	 * @return true when they differ, or when none were saved yet
	 */
	public boolean isParamsChanged(ContentValues params) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (String key : params.keySet()) {
			sorted.put(key, params.getAsString(key));
		}
		String paramsStr = new JSONObject(sorted).toString();
		boolean changed = !paramsStr.equals(getStringValue(KEY_SENT_PARAMS));
		putStringValue(KEY_SENT_PARAMS, paramsStr);
		return changed;
	}
}
