/*
 * Stand-in for the Gimbal SDK's ContextPushNotificationsConnector, not the real library. The
 * real SDK registers with GCM here to receive content messages; in this stand-in the host
 * delivers them through ContextCoreConnector.reportContent, so there is nothing to register.
 */
package com.dorrizo.usercontext;

import android.content.Context;

public class ContextPushNotificationsConnector {
    public static void registerForRemoteNotification(Context context, String senderId) {
    }
}
