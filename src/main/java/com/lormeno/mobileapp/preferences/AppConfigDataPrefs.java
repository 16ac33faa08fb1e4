/*
 * A single, process-wide store over one preference file that keeps configuration JSON text under
 * fixed keys. Save methods write the raw string; getters read it back through getJsonObject and
 * return null when that yields nothing. Every module or tab lookup re-reads and re-parses the
 * whole stored app JSON into a new AndroidAppConfigJsonData, then searches modulesConfigData in
 * order and returns the first match. A single module's JSON is kept apart under its own key and
 * parsed on its own.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;

import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;

import org.json.JSONObject;

public class AppConfigDataPrefs extends SmartPrefsBase {

	/**
	 * Name of the preference file handed to the base constructor; all keys below live in it.
	 */
	private static final String APPLICATION_PREFS = "com.mobilesmith.app_config_data";
	private static final String MODULE_PREFS = "com.mobilesmith.module_config_data";

	private static final String KEY_APP_JSON = "app_json";
	private static final String KEY_MODULE_JSON = "module_json";
	private static final String KEY_FLYOUT_MENU_JSON = "flyout_menu_json";
	private static final String KEY_INSTRUCTION_MODULE_JSON = "instruction_module_json";	

	private static AppConfigDataPrefs sSelf;

	/**
	 * Created lazily on first call, and the context from that first call is kept; contexts passed
	 * on later calls are ignored.
	 */
	public static AppConfigDataPrefs getInstance(Context context) {
		if (sSelf == null) {
			sSelf = new AppConfigDataPrefs(context);
		}
		return sSelf;
	}

	private AppConfigDataPrefs(Context context) {
		super(context, APPLICATION_PREFS);
	}
	
	/**
	 * Replaces any earlier value; the text is not checked as JSON until it is read back.
	 */
	public void saveFlyoutMenuConfigJsonString(String jsonStr) {
		putStringValue(KEY_FLYOUT_MENU_JSON, jsonStr);
	}
	
	public JSONObject getFlyoutMenuConfigJO() {
        return getJsonObject(KEY_FLYOUT_MENU_JSON);
    }
	
	public void saveInstructionModuleConfigJsonString(String jsonStr) {
        putStringValue(KEY_INSTRUCTION_MODULE_JSON, jsonStr);
    }
	
	public JSONObject getInstructionModuleConfigJO() {
		return getJsonObject(KEY_INSTRUCTION_MODULE_JSON);
	}
	
	
	/**
	 * Stored as given and parsed only when getAppConfigDataFromPrefs is called.
	 */
	public void saveAppConfigJsonToPrefs(String jsonStr){
		putStringValue(KEY_APP_JSON, jsonStr);
	}
	
	
	public AndroidAppConfigJsonData getAppConfigDataFromPrefs() {
		JSONObject appJO = getJsonObject(KEY_APP_JSON);
		
		if (appJO != null) {
			return new AndroidAppConfigJsonData(appJO,false);
		}
		return null;
	}
	
	public void saveModuleDataToSharedPrefs(ConfigJsonModuleData moduleData){
		// Only one module is kept under this key, so each save replaces the previous module.
		String moduleJsonStr = moduleData.getJsonObject().toString();
		putStringValue(KEY_MODULE_JSON, moduleJsonStr);
	}
	
	public ConfigJsonModuleData[] getModuleDataArrayFromSharedPrefs(){
		// Returns null when no app JSON is stored; otherwise the array from a freshly parsed copy.
		AndroidAppConfigJsonData appData = getAppConfigDataFromPrefs();
		if (appData == null) {
			return null;
		}
		return appData.modulesConfigData;
		
	}

	public ConfigJsonModuleData getModuleDataFromSharedPrefs(){

		JSONObject moduleJO = getJsonObject(KEY_MODULE_JSON);
		
		if (moduleJO != null) {
			return new ConfigJsonModuleData(moduleJO,true);
		}
		return null;		
	}
	
	/**
	 * Utility to lookup module from the app_json config data by mboId.
	 * The callers want to see ModuleData, not ViewData.
	 */
	public ConfigJsonModuleData getModuleConfigDataFromPrefs(String mboId){
		// Parses the stored app JSON again on every call, so each lookup sees the latest saved
		// config.
		AndroidAppConfigJsonData appData = getAppConfigDataFromPrefs();
			
			if (mboId != null && appData != null) {
				
				ConfigJsonModuleData[] configData = appData.modulesConfigData;
				
				// Linear scan where the first match wins: if two modules share an mboId, the
				// earlier one is returned. A null mboId returns null.
				for (int i=0; i < configData.length; i++) {				
					if (mboId.equals(configData[i].mboId)) {
						return configData[i];
					}
				}	
			}
			return null;
	}
	
	
	public ConfigJsonModuleData getModuleConfigDataFromPrefsById(String moduleId) {
		AndroidAppConfigJsonData appData = getAppConfigDataFromPrefs();
			
			if (moduleId != null && appData != null) {
				ConfigJsonModuleData[] configData = appData.modulesConfigData;
				
				for (int i=0; i < configData.length; i++) {				
					// Same scan as above, but it matches on the module's id field.
					if (moduleId.equals(configData[i].id)) {
						return configData[i];
					}
				}	
			}
			return null;
	}
	
	
	public ConfigJsonModuleData getModuleConfigDataFromPrefsByDataType(String dataType) {
		AndroidAppConfigJsonData appData = getAppConfigDataFromPrefs();
			
			if (appData != null) {
				
				ConfigJsonModuleData[] configData = appData.modulesConfigData;
												
					// A null dataType or a missing module array both give null.
					if (dataType != null && configData != null) {
						for (ConfigJsonModuleData configJsonModuleData : configData) {
							if(dataType.equals(configJsonModuleData.dataType)){
								return configJsonModuleData;
							}
						}
					}
			}
			return null;
	}
	
	
	public ConfigJsonTabData[] getTabArrConfigDataFromPrefs(){
		AndroidAppConfigJsonData appData = getAppConfigDataFromPrefs();
		
		if(appData != null){
			return appData.tabsConfigData;
		}
		
		return null;
	}
}
