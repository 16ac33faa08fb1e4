/*
 * Stand-in for the Gimbal SDK's server-mode setup, not the real library: the stand-in core never
 * runs in server mode, so there is nothing to set up.
 */
package com.dorrizo.usercontext.internal.core;

import android.content.Context;

public class a {
    public static void a(Context context) {
    }
}
