package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.activities.WebViewActivity;
import com.lormeno.mobileapp.modules.views.WebViewOverlayFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public final class ModuleUtilities {

    public static final String KEY_URL = "key_url";

    private ModuleUtilities() {
    }

    /**
     * Null when the key is not stored.
     */
    public static String getStringValueFromSharedPreferences(Context context, String key, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Opens url in the app's web view screen.
     */
    public static void launchWebview(SmartModuleActivity activity, String url) {
        DebugLog.d("url=" + url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Shows url in a web view added on top of the current module, leaving the module in place.
     */
    public static void launchWebviewOverlay(SmartModuleActivity activity, String url, boolean addToBackStack) {
        DebugLog.d("url=" + url, "addToBackStack=" + addToBackStack);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.module_container, WebViewOverlayFragment.newInstance(url), WebViewOverlayFragment.TAG);
        if (addToBackStack) {
            transaction.addToBackStack(WebViewOverlayFragment.TAG);
        }
        transaction.commit();
    }
}
