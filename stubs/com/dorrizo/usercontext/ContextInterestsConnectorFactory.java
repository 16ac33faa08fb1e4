/*
 * Stand-in for the Gimbal SDK's ContextInterestsConnectorFactory, not the real library.
 */
package com.dorrizo.usercontext;

import android.content.Context;

public class ContextInterestsConnectorFactory {
    private static ContextInterestsConnector sSelf;

    public static ContextInterestsConnector get(Context context) {
        if (sSelf == null)
            sSelf = new ContextInterestsConnector(ContextCoreConnectorFactory.get(context));
        return sSelf;
    }
}
