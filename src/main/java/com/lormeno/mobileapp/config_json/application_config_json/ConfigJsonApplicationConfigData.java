/*
 * Copies the application configData keys into fields. A missing string gives null, and a missing
 * boolean (hasFlyout, analyticsEnabled) gives false. Nothing is checked or derived here.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonApplicationConfigData {

    public boolean hasFlyout;
    public String flyoutDefaultModuleID;
    public String gcmSenderId;
    public String analyticsProvider;
    public String analyticsKey;
    public boolean analyticsEnabled;
    public String backOfficePackageId;
    public String backOfficeURL;
    public String backOfficeGCMRegistrationURL;
    public String compileMode;

    public ConfigJsonApplicationConfigData(JSONObject jo, boolean logData) {
        hasFlyout = jo.optBoolean("hasFlyout");
        flyoutDefaultModuleID = jo.optString("flyoutDefaultModuleID", null);
        gcmSenderId = jo.optString("gcmSenderId", null);
        analyticsProvider = jo.optString("analyticsProvider", null);
        analyticsKey = jo.optString("analyticsKey", null);
        analyticsEnabled = jo.optBoolean("analyticsEnabled");
        backOfficePackageId = jo.optString("backOfficePackageId", null);
        backOfficeURL = jo.optString("backOfficeURL", null);
        backOfficeGCMRegistrationURL = jo.optString("backOfficeGCMRegistrationURL", null);
        compileMode = jo.optString("compileMode", null);
    }
}
