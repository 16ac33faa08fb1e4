/*
 * Stand-in for the Gimbal SDK's ContextPlaceConnectorFactory, not the real library: one place
 * connector per process.
 */
package com.dorrizo.usercontext;

import android.content.Context;

public class ContextPlaceConnectorFactory {
    private static ContextPlaceConnector sSelf;

    public static ContextPlaceConnector get(Context context) {
        if (sSelf == null)
            sSelf = new ContextPlaceConnector(context.getApplicationContext());
        return sSelf;
    }
}
