/*
 * Stand-in for the Gimbal SDK's private logger, not the real library: writes to the Android log.
 */
package com.gimbal.logging;

import android.util.Log;

public class PrivateLogger {
    private final String mTag;

    PrivateLogger(String tag) {
        mTag = tag;
    }

    public void debug(String msg) {
        Log.d(mTag, msg);
    }
}
