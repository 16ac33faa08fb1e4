/*
 * Stores the Gimbal services switch as one boolean in a private SharedPreferences file, read and
 * written only through the static methods.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choice for the app's Gimbal services (the settings switch).
 */
public class GimbalPrefs
{
    private static final String GIMBAL_PREFS = "com.lormeno.gimbal_prefs";
    private static final String KEY_SERVICES_ENABLED = "gimbal_services_enabled";

    public static void setGimbalServicesEnabled(Context context, boolean enabled)
    {
        // apply() writes to disk asynchronously, but a read made right after this call already
        // sees the new value.
        getPrefs(context).edit().putBoolean(KEY_SERVICES_ENABLED, enabled).apply();
    }

    public static boolean isGimbalServicesEnabled(Context context)
    {
        // When the switch was never set, the services count as off.
        return getPrefs(context).getBoolean(KEY_SERVICES_ENABLED, false);
    }

    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(GIMBAL_PREFS, Context.MODE_PRIVATE);
    }
}
