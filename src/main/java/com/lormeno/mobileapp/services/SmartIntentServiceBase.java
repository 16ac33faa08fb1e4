package com.lormeno.mobileapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Base of the app's intent services: reads the request name from the "service_request" extra
 * and sends results back to the app as local broadcasts.
 */
public abstract class SmartIntentServiceBase extends IntentService {

    public static final String EXTRA_SERVICE_REQUEST = "service_request";
    public static final String EXTRA_JSON = "json";
    public static final String EXTRA_MBO_ID = "mboId";

    protected String mServiceRequest;

    public SmartIntentServiceBase() {
        super("SmartIntentServiceBase");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mServiceRequest = intent.getStringExtra(EXTRA_SERVICE_REQUEST);
        DebugLog.d("request=" + mServiceRequest);
        doIntentServiceJob(intent);
    }

    protected abstract void doIntentServiceJob(Intent intent);

    /**
     * Broadcasts json under the action request. A module config is stored under its mboId first,
     * so ModuleConfigJsonPrefs holds it when the receiver runs.
     */
    protected void sendLocalBroadcast(String request, String json, String mboId, boolean isModuleConfig) {
        if (isModuleConfig && mboId != null) {
            ModuleConfigJsonPrefs.getInstance(this).saveModuleConfigJson(mboId, json);
        }
        Intent intent = new Intent(request);
        intent.putExtra(EXTRA_SERVICE_REQUEST, request);
        intent.putExtra(EXTRA_JSON, json);
        intent.putExtra(EXTRA_MBO_ID, mboId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
