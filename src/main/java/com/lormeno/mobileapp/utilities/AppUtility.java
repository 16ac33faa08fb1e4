/*
 * Static helpers for string and list checks, network state, drawable lookup by name, hex hashing,
 * the secure Android id and the debuggable flag. Each method works only from its arguments and
 * keeps no state between calls.
 */
package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public final class AppUtility {

    private AppUtility() {
    }

    /**
     * True for a non-null string that is not blank and not the text "null".
     */
    public static boolean isValidString(String value) {
        // Both tests use the trimmed text, so "  NULL " is rejected just as "" and "   " are.
        return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }

    public static boolean isValidArrayList(ArrayList<?> list) {
        return list != null && list.size() > 0;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A context that returns no connectivity service counts as having no network instead of
        // throwing.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Id of the drawable with the given name, 0 when there is none.
     */
    public static int getIconResourceIdByName(Context context, String name) {
        // The name is looked up in the "drawable" type of the app's own package at run time.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Hex SHA-256 of the value; the algorithm name may be given, null means SHA-256.
     */
    public static String generateHash(String value, String algorithm) {
        try {
            // The value must not be null, since getBytes is called on it.
            MessageDigest digest = MessageDigest.getInstance(algorithm != null ? algorithm : "SHA-256");
            byte[] hash = digest.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits, so a SHA-256 digest of 32 bytes
                // gives 64 characters. "%02x" keeps the leading zero, so byte 0x0a gives "0a", not
                // "a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // An unknown algorithm name ends here, so callers must handle a null result.
            DebugLog.e(e);
            return null;
        }
    }

    public static String generateDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isDebuggable(Context context) {
        // The masked bit is non-zero only when the installed app is marked debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
