/*
 * Stand-in for the Gimbal SDK's ContextCoreConnectorFactory, not the real library: one core
 * connector per process.
 */
package com.dorrizo.usercontext;

import android.content.Context;

public class ContextCoreConnectorFactory {
    private static ContextCoreConnector sSelf;

    public static ContextCoreConnector get(Context context) {
        if (sSelf == null)
            sSelf = new ContextCoreConnector(context.getApplicationContext());
        return sSelf;
    }
}
