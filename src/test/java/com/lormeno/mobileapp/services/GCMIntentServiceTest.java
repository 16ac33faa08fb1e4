/*
 * Tests push messaging through GCMIntentService under Robolectric, with a package named
 * GCMRegistrar.GSF_PACKAGE installed so the device counts as supported. Intents with C2DM
 * registration and receive actions are started at the service and run by TestHost. Results are
 * read from GCMRegistrar's stored state, the app credentials, the stub back office's device list
 * and the shadow notification manager. A registration reply stores the id and registers the device
 * with the back office. An unregistered reply clears both flags. A message with text posts a
 * notification, and an empty one does not. A deep-link notification opens the app with the URL as
 * data.
 */
package com.lormeno.mobileapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.components.SmartNotification;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mApp = RuntimeEnvironment.getApplication();
        // This installed package lets registration go ahead. unsupportedDeviceDoesNotRegister
        // deletes it to get the opposite result.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = GCMRegistrar.GSF_PACKAGE;
        shadowOf(mApp.getPackageManager()).installPackage(gsf);
    }

    /** Delivers what GCM's server would send to GCMIntentService, and lets the host run it. */
    private void deliver(Intent intent) throws Exception {
        mApp.startService(intent.setClass(mApp, GCMIntentService.class));
        TestHost.runStartedServices();
    }

    /**
     * Sends a REGISTRATION reply carrying one extra, such as registration_id or unregistered.
     */
    private void reply(String key, String value) throws Exception {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value));
    }

    /**
     * Sends a RECEIVE message whose title and message extras become the notification's title and
     * text.
     */
    private void push(String title, String message) throws Exception {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("message", message));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void startRequestsRegistrationForSenderId() throws Exception {
        TestHost.startApp();
        Intent request = null;
        // Keeps the last REGISTER intent the app started. That intent must carry the sender id
        // 123456789012.
        for (Intent i : TestHost.sStartedIntents) {
            if ("com.google.android.c2dm.intent.REGISTER".equals(i.getAction())) {
                request = i;
            }
        }
        assertEquals("123456789012", request.getStringExtra("sender"));
    }

    @Test
    public void registrationReplyKeepsIdAndRegistersDevice() throws Exception {
        TestHost.startApp();
        reply("registration_id", "reg-42");
        assertEquals("reg-42", GCMRegistrar.getRegistrationId(mApp));
        assertEquals("reg-42", SmartApplication.sAppCredentials.getGCMCredentials().mGCMRegistrationId);
        assertTrue(GCMRegistrar.isRegisteredOnServer(mApp));
        // The back office keeps devices keyed by registration id. This one records the app's
        // package id and the compile mode debug.
        JSONObject device = StubServer.start().backOffice.devices().get("reg-42");
        assertEquals("com.lormeno.mobileapp", device.getJSONObject("application").getString("packageId"));
        assertEquals("debug", device.getString("compileMode"));

        // An unregistered reply clears both the local registration and the on-server flag.
        reply("unregistered", "com.lormeno.mobileapp");
        assertFalse(GCMRegistrar.isRegistered(mApp));
        assertFalse(GCMRegistrar.isRegisteredOnServer(mApp));
    }

    @Test
    public void messagePostsNotification() throws Exception {
        push("Sale", "Half price today");
        Notification n = notifications().get(0);
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void wakeLockOfStartedIntentIsReleasedWhenServiceEnds() throws Exception {
        // runIntentInService leaves a wake lock held. Creating and destroying a service instance
        // must release that same lock.
        GCMIntentService.runIntentInService(mApp, new Intent("com.google.android.c2dm.intent.RECEIVE"));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Robolectric.buildService(GCMIntentService.class).create().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void emptyMessagePostsNothing() throws Exception {
        // An empty message text posts no notification, even when a title is given.
        push("Sale", "");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void deepLinkNotificationOpensUrl() throws Exception {
        String url = "http://127.0.0.1:18080/offers/7";
        SmartNotification.getInstance().processNotificationWithDeepLink(mApp, "Near you", "An offer", url);
        // The notification's tap intent targets SmartApplicationImpl and carries the deep-link URL
        // as its data.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SmartApplicationImpl.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getDataString());
    }

    @Test
    public void unsupportedDeviceDoesNotRegister() throws Exception {
        shadowOf(mApp.getPackageManager()).deletePackage(GCMRegistrar.GSF_PACKAGE);
        // Once the package is removed, registerGCMService returns false.
        assertFalse(SmartApplication.sAppCredentials.registerGCMService());
    }
}
