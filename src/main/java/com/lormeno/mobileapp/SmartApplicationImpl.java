/*
 * Activity that collects the app name, the raw config resource, an icon resource id and any launch
 * data URI, then passes them to the parent activity's onCreate.
 */
package com.lormeno.mobileapp;

import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Main implementation class of the application
 *
 *
 */
public class SmartApplicationImpl extends SmartModuleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int iconId = AppUtility.getIconResourceIdByName(this, "icon");
        // Stays null when the activity was started without an intent.
        Uri dataURI = null;
        if (getIntent() != null) {
            dataURI = getIntent().getData();
        }
        super.onCreate(savedInstanceState, getString(R.string.app_name), R.raw.android_app_config, iconId, dataURI);
    }
    @Override
    public void onDestroy() {
        // Logs before the parent teardown runs.
        DebugLog.d();
        super.onDestroy();
    }
}
