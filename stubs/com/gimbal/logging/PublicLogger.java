/*
 * Stand-in for the Gimbal SDK's public logger, not the real library: writes to the Android log.
 */
package com.gimbal.logging;

import android.util.Log;

public class PublicLogger {
    private final String mTag;

    PublicLogger(String tag) {
        mTag = tag;
    }

    public void error(String msg, Throwable t) {
        Log.e(mTag, msg, t);
    }
}
