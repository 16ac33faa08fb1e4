package com.lormeno.mobileapp.utilities;

import android.graphics.Color;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Colour of a config value "#RRGGBB" or "#AARRGGBB"; transparent when missing or invalid.
     */
    public static int parseMCDColor(String color) {
        if (!AppUtility.isValidString(color)) {
            return Color.TRANSPARENT;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            DebugLog.ex(e, color);
            return Color.TRANSPARENT;
        }
    }

    /**
     * The colour as "#RRGGBB", its alpha dropped; "#000000" when missing or invalid.
     */
    public static String parseHexColorNoTransparency(String color) {
        return String.format("#%06X", parseMCDColor(color) & 0xFFFFFF);
    }
}
