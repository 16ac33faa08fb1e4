package com.lormeno.mobileapp.authentication;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Decides what a failed or unauthorized server answer means for the module being loaded.
 */
public final class AuthenticationManager {

    private AuthenticationManager() {
    }

    /**
     * Tells the loader's listener of the failure (no connection, an invalid request or 401).
     * Returns true: the response must not be processed further.
     */
    public static boolean handleAuthenticationError(SmartModuleActivity moduleActivity, OnModuleLoaderStateChange listener, String moduleId, int responseCode) {
        DebugLog.d("moduleId=" + moduleId, "responseCode=" + responseCode);
        if (listener != null) {
            String message = "(" + responseCode + ")";
            if (moduleActivity != null) {
                message = moduleActivity.getString(R.string.module_loader_error) + " " + message;
            }
            listener.onModuleLoaderError(message);
        }
        return true;
    }
}
