/*
 * Holds four compile-time boolean switches, each set to false, that other code can read as
 * constants.
 */
package com.lormeno.mobileapp.global;

public class DevOptions {
    public static final boolean CELLFORCE_ALERT_REQUEST_RESPONSES = false;
    public static final boolean GIMBAL_SHOW_DEBUG_TOASTS = false;
    public static final boolean GIMBAL_DEBUG_ALERT_MESSAGES = false;
    public static final boolean  GIMBAL_DEBUG_LOG_EVENTS = false;
}
