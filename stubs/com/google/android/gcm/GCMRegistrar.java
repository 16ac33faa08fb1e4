/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), not the real
 * library: only the members the app calls. The registration state is kept in SharedPreferences;
 * register sends the registration request intent and the reply comes back, from whoever plays
 * GCM's server, as an intent to the app's GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import java.util.Arrays;

public final class GCMRegistrar {

    /** The package that carries GCM on a device; without it the device cannot do GCM. */
    public static final String GSF_PACKAGE = "com.google.android.gsf";

    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Throws UnsupportedOperationException when the device has no GCM package.
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Throws IllegalStateException when the app's manifest lacks the GCM receive permission or
     * its own C2D_MESSAGE permission (declared and used).
     */
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get package info for " + packageName);
        }
        String[] used = info.requestedPermissions != null ? info.requestedPermissions : new String[0];
        if (!Arrays.asList(used).contains(PERMISSION_RECEIVE)) {
            throw new IllegalStateException("Application does not use permission " + PERMISSION_RECEIVE);
        }
        if (info.permissions != null) {
            for (PermissionInfo permission : info.permissions) {
                if (permission.name.endsWith(".permission.C2D_MESSAGE")
                        && Arrays.asList(used).contains(permission.name)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("Application does not define and use a C2D_MESSAGE permission");
    }

    /**
     * Returns the stored registration id, "" when there is none.
     */
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Sends the registration request for the given sender ids; the answer arrives later as a
     * registration intent to the app's GCMBaseIntentService.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPrefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    static void setRegistrationId(Context context, String regId) {
        getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
