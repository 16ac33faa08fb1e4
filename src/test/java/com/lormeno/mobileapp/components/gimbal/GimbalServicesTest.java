/*
 * Runs the Gimbal services with Gimbal already enabled through a started app. One test starts
 * GimbalEventService and checks that a reported content event becomes a notification; the other
 * creates GimbalService directly and checks the binder's properties before and after the service
 * is destroyed.
 */
package com.lormeno.mobileapp.components.gimbal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.dorrizo.usercontext.ContextCoreConnector;
import com.dorrizo.usercontext.service.GimbalService;
import com.lormeno.mobileapp.TestHost;
import com.qsl.faar.service.m;
import com.qsl.faar.service.util.UserContextProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GimbalServicesTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        TestHost.startApp().mGimbalMgr.enableGimbal();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void eventServiceTurnsContentEventIntoNotification() {
        // startCommand runs before the report so the service is active when the content event
        // arrives; the title is read from the notification extras under android.title.
        Robolectric.buildService(GimbalEventService.class).create().startCommand(0, 1);
        ContextCoreConnector.reportContent(mApp, "Sale", "20% off", null);
        assertEquals("Sale", shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).extras.getString("android.title"));
    }

    @Test
    public void boundServiceForwardsToCoreUntilDestroyed() {
        // Enabling Gimbal in setUp leaves exactly one bound service connection on the application.
        assertEquals(1, shadowOf(mApp).getBoundServiceConnections().size());
        // The service is created by the controller and onBind is called by hand to get its binder.
        ServiceController<GimbalService> service = Robolectric.buildService(GimbalService.class).create();
        m binder = (m) service.get().onBind(new Intent());
        UserContextProperties properties = binder.d();
        assertFalse(properties.isServerMode());
        // assertSame compares identity, so an equal but separate object would fail here.
        assertSame(properties, binder.d());
        service.destroy();
        assertThrows(IllegalStateException.class, binder::d);
    }
}
