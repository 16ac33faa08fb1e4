/*
 * Sets up process-wide state when the app process starts. It builds the shared credentials that
 * activities and requests read through sAppCredentials, then hands the application to HttpUtils.
 */
package com.lormeno.mobileapp;

import android.app.Application;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The application: creates the process-wide credentials and hands itself to HttpUtils.
 */
public class SmartApplication extends Application {

    /**
     * Stays null until onCreate runs; Android runs Application.onCreate before any activity or
     * service of the process.
     */
    public static SmartAppCredentials sAppCredentials;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.d();
        sAppCredentials = SmartAppCredentials.getInstance(this);
        HttpUtils.setSmartApplication(this);
    }
}
