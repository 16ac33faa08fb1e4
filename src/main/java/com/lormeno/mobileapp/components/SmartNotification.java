/*
 * Turns a title, message and optional url into a system notification. Push messages enter through
 * processNotification, and other callers pass a url to processNotificationWithDeepLink. A single
 * shared instance numbers the notifications, and each number serves as both the notification id
 * and the PendingIntent request code. A tap starts SmartApplicationImpl, with the url as the
 * intent data when one is given.
 */
package com.lormeno.mobileapp.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Posts push and content messages as system notifications; a tap opens the app's launcher
 * activity, with the message's url as the intent data when there is one.
 */
public class SmartNotification {

    /**
     * From Android O on, every notification is posted to this one channel.
     */
    private static final String CHANNEL_ID = "smart_notifications";

    private static SmartNotification sSelf = null;
    /**
     * Counts up from 1 within the process and is never reused, so no notification replaces an
     * earlier one. The count starts over when a new process starts.
     */
    private int                      mNextNotificationId = 1;

    public static SmartNotification getInstance() {
        if (sSelf == null) {
            sSelf = new SmartNotification();
        }
        return sSelf;
    }

    /**
     * Shows the "title" and "message" of a push message's extras; nothing when the message is
     * empty.
     */
    public void processNotification(Context context, Bundle extras) {
        if (extras == null) {
            DebugLog.w("No extras in the message");
            return;
        }
        // Push messages carry no url, so a tap opens the target without intent data.
        this.processNotificationWithDeepLink(context, extras.getString("title"), extras.getString("message"), null);
    }

    public void processNotificationWithDeepLink(Context context, String title, String msg, String url) {
        DebugLog.d("title=", title, "msg=", msg, "url=", url);
        // A message that is empty or missing posts nothing at all, even when a title is present.
        if (!AppUtility.isValidString(msg)) {
            DebugLog.w("Empty message, no notification");
            return;
        }
        Context appContext = context.getApplicationContext();
        if (!AppUtility.isValidString(title)) {
            // A missing title falls back to the app name.
            title = appContext.getString(R.string.app_name);
        }

        Intent intent = new Intent(appContext, SmartApplicationImpl.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (AppUtility.isValidString(url)) {
            intent.setData(Uri.parse(url));
        }
        // A distinct request code keeps each PendingIntent separate. Without it, two notifications
        // without a url would share one intent, and FLAG_UPDATE_CURRENT would overwrite it.
        int notificationId = mNextNotificationId++;
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android O and later require a channel. Creating a channel that already exists again
        // leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        }
        else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationMgr.notify(notificationId, builder.build());
    }
}
