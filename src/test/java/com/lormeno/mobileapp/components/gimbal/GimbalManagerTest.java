/*
 * Drives GimbalManager inside a started SmartApplicationImpl activity and checks what reaches its
 * event handler, Cellforce, preferences and the UI. setUp swaps the manager's handler by
 * reflection for one that records each message's data Bundle in mMsgs instead of delivering it, so
 * last() gives the most recent request or event the manager posted. The static
 * sObjectOnActionSuccess from GimbalManager holds the payload of the latest successful action, and
 * tests read it right after each call. Shared helpers build the opt-in fragment and a visited
 * private place.
 */
package com.lormeno.mobileapp.components.gimbal;

import static com.lormeno.mobileapp.components.gimbal.GimbalManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.android.internal.telephony.ISms;
import com.dorrizo.usercontext.ContextCoreConnector;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.profile.Profile;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalEventListActivity;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalEventTable;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPlaceData;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GimbalManagerTest {

    private SmartApplicationImpl mActivity;
    private GimbalManager mMgr;
    /**
     * Filled only by the handler installed in setUp; JUnit makes a new test instance per test, so
     * it starts empty each time.
     */
    private final List<Bundle> mMsgs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mActivity = TestHost.startApp();
        mMgr = mActivity.mGimbalMgr;
        // Handler's send and sendDelayed methods all end in sendMessageAtTime, so overriding it
        // catches every message; it returns the result of the list add and never queues the
        // message, so nothing runs on the looper.
        field(mMgr, "mGimbalEventHandler").set(mMgr, new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return mMsgs.add(msg.getData());
            }
        });
    }

    private static Field field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Bundle last() {
        // Throws IndexOutOfBoundsException if nothing was posted, which fails the calling test at
        // that point.
        return mMsgs.get(mMsgs.size() - 1);
    }

    /** As with custom.opt.in.flow=true in usercontext.properties. */
    private View optIn() throws Exception {
        Object assets = field(mMgr, "mGimbalAssets").get(mMgr);
        ((ContentValues) field(assets, "mPropertyValues").get(assets)).put("custom.opt.in.flow", true);
        // With the property set, enableGimbal returns false; the pending fragment transaction must
        // be executed before the fragment tagged gimbal_opt_in can be found.
        assertFalse(mMgr.enableGimbal());
        FragmentManager fm = mActivity.getSupportFragmentManager();
        fm.executePendingTransactions();
        return fm.findFragmentByTag("gimbal_opt_in").getView();
    }

    private void placeVisited(String contactNbr) {
        mMgr.enableGimbal();
        mMgr.showPrivatePlaces();
        // The reported point is 0.001 degrees of latitude north of the place, roughly 111 m, and
        // the assertion expects reportLocation to return 1 for it.
        GimbalPlaceData data = new GimbalPlaceData("Office", 40.0, -75.0, 200);
        // A null contact number leaves SMS out; tests pass a number when texting is checked.
        data.mContactNbr = contactNbr;
        mMgr.createPrivatePlace(data);
        assertEquals(1, ContextPlaceConnector.reportLocation(mActivity, 40.001, -75.0));
    }

    @Test
    public void enableRegistersListenersAndTellsCellforceAndHandler() {
        assertFalse(mMgr.enableGimbal());
        assertEquals(GimbalEngine.ACTION_ENABLE_GIMBAL, last().getInt(KEY_GIMBAL_REQUEST_ID));
        // Name and message are joined so one assertion checks both fields of the posted Bundle.
        assertEquals("Enable Gimbal Enabled", last().getString(KEY_GIMBAL_REQUEST_NAME) + " " + last().getString(KEY_GIMBAL_REQUEST_MSG));
        assertTrue(GimbalEngine.sListeningContentEvents);
        assertTrue(CellforceManager.getInstance(mActivity).isGimbalEnabled());
        assertTrue(mMgr.enableGimbal());
    }

    @Test
    public void customOptInSubmitEnablesAndGoesBack() throws Exception {
        View view = optIn();
        // The terms page is loaded from the local server, and the nav tab bar stays hidden while
        // the opt-in fragment is up and is shown again after submit.
        assertEquals("http://127.0.0.1:18080/gimbal/terms.html", shadowOf((WebView) view.findViewById(R.id.opt_in_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, mActivity.findViewById(R.id.nav_tab_bar).getVisibility());
        view.findViewById(R.id.opt_in_submit).performClick();
        assertTrue(mMgr.isGimbalEnabled() && GimbalPrefs.isGimbalServicesEnabled(mActivity));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.nav_tab_bar).getVisibility());
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("gimbal_opt_in"));
    }

    @Test
    public void customOptInCancelSavesOff() throws Exception {
        // The preference is set true first so the assertion proves cancel writes false rather than
        // leaving a default.
        GimbalPrefs.setGimbalServicesEnabled(mActivity, true);
        optIn().findViewById(R.id.opt_in_cancel).performClick();
        assertFalse(mMgr.isGimbalEnabled() || GimbalPrefs.isGimbalServicesEnabled(mActivity));
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("gimbal_opt_in"));
    }

    @Test
    public void disableDeletesUserDataAndTellsCellforceAndHandler() throws Exception {
        mMgr.enableGimbal();
        mMgr.disableGimbal();
        ContextPlaceConnector places = ContextPlaceConnectorFactory.get(mActivity);
        // mPlaceListeners is read by reflection from the place connector; an empty set shows
        // disable removed every listener that enable added.
        assertTrue(((Set<?>) field(places, "mPlaceListeners").get(places)).isEmpty());
        assertEquals("User data deleted (0)", mMgr.getGimbalStatus());
        assertFalse(GimbalEngine.sListeningContentEvents);
        assertFalse(CellforceManager.getInstance(mActivity).isGimbalEnabled());
        assertEquals(GimbalEngine.ACTION_DISABLE_GIMBAL, last().getInt(KEY_GIMBAL_REQUEST_ID));
    }

    @Test
    public void statusFollowsPermission() {
        // The status text pairs a word with a number in brackets; the number goes from 0 to 1 on
        // enable and is back to 0 in "User data deleted (0)" after disable.
        assertEquals("Not enabled (0)", mMgr.getGimbalStatus());
        assertFalse(mMgr.isInterestsEnabled() || mMgr.getGeofenceState().mPermissionEnabled);
        mMgr.enableGimbal();
        assertEquals("Enabled (1)", mMgr.getGimbalStatus());
        assertTrue(mMgr.isGimbalEnabled() && mMgr.isInterestsEnabled() && mMgr.getGeofenceState().mMonitoringPlaces);
    }

    @Test
    public void privatePlacesAndPointsReachActionSuccess() {
        placeVisited(null);
        // After createPrivatePlace the success payload is the new Place; the later calls replace
        // it with the interest point list and then with the deleted place id.
        Place place = (Place) sObjectOnActionSuccess;
        assertEquals(1, GimbalEngine.sPvtPlaceList.size());
        mMgr.updatePrivatePlace(place);
        assertEquals(GimbalEngine.ACTION_UPDATE_PRIVATE_PLACE, last().getInt(KEY_GIMBAL_REQUEST_ID));
        mMgr.requestPvtInterestPoints();
        assertEquals(1, ((List<?>) sObjectOnActionSuccess).size());
        mMgr.deletePrivatePlace(place.getId());
        assertEquals(place.getId(), sObjectOnActionSuccess);
        assertTrue(GimbalEngine.sPvtPlaceList.isEmpty());
    }

    @Test
    public void failedRequestReachesHandler() {
        // Without enabling Gimbal the content history request fails, and the handler gets success
        // false with error code 403.
        mMgr.requestContentHistory();
        assertFalse(last().getBoolean(KEY_GIMBAL_SUCCESS));
        assertEquals("Content History 403", last().getString(KEY_GIMBAL_REQUEST_NAME) + " " + last().getInt(KEY_GIMBAL_ERROR_CODE));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void interestProfileAndContentHistory() {
        mMgr.enableGimbal();
        mMgr.isInterestsEnabled();
        mMgr.requestInterest();
        assertTrue(sObjectOnActionSuccess instanceof Profile);
        ContextCoreConnector.reportContent(mActivity, "Sale", "20% off", null);
        mMgr.requestContentHistory();
        assertEquals("Sale", ((List<ContentDescriptorHistory>) sObjectOnActionSuccess).get(0).getTitle());
    }

    @Test
    public void placeEventIsStoredTextedSentAndShown() throws Exception {
        // setTargets("1") and onDeviceRegistered prepare Cellforce so the place event can be
        // posted to /cellforce/location, which the final waitFor checks.
        StubServer.start().cellforce.setTargets("1");
        CellforceManager.getInstance(mActivity).onDeviceRegistered();
        TestHost.settle();
        // Registers a proxy ISms binder under isms so SmsManager can send under Robolectric:
        // methods returning boolean answer false, those returning int answer 1, and any other a
        // new Binder.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] {ISms.class}, (p, m, a) -> m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == int.class ? 1 : new Binder())); // SMS
        // One visit yields four effects: an AT event naming Office in the handler, an SMS to the
        // contact number, a stored "Arrived at Office" line, and a location post to Cellforce.
        placeVisited("2155550100");
        assertEquals("AT Office", last().getString(KEY_GIMBAL_EVENT_TYPE) + " " + last().getString(KEY_GIMBAL_PLACE_NAME));
        assertEquals("2155550100", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(new GimbalEventTable(mActivity).getEventLines().get(0).endsWith("Arrived at Office"));
        assertTrue(TestHost.waitFor(() -> StubServer.start().last("/cellforce/location") != null));
    }

    @Test
    public void shortContactNumberIsNotTexted() {
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // A six-digit number still produces the place event but no SMS, while the ten-digit number
        // in the previous test is texted.
        placeVisited("555010");
        assertEquals(GimbalEngine.ACTION_SHOW_PLACE_EVENT, last().getInt(KEY_GIMBAL_REQUEST_ID));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void contentEventIsShownInFrontElseNotified() {
        mMgr.enableGimbal();
        ContextCoreConnector.reportContent(mActivity, "Sale", "20% off", "http://127.0.0.1:18080/sale");
        assertEquals("20% off", last().getString(KEY_GIMBAL_EVENT_MSG));
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(mActivity);
        ContextCoreConnector.reportContent(mActivity, "Later", "Back soon", null);
        assertEquals(1, shadowOf(mActivity.getSystemService(NotificationManager.class)).size());
        // The event shown in the foreground is also stored in the table, at index 1 here.
        assertTrue(new GimbalEventTable(mActivity).getEventLines().get(1).endsWith("Sale: 20% off"));
    }

    @Test
    public void localHistoryListsStoredRequests() {
        mMgr.enableGimbal();
        mMgr.showLocalHistory();
        // showLocalHistory starts GimbalEventListActivity; building it from the recorded intent
        // gives the list of stored requests, whose first entry is the enable request.
        GimbalEventListActivity list = Robolectric.buildActivity(GimbalEventListActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ListView listView = list.findViewById(R.id.gimbal_event_list);
        assertTrue(((String) listView.getAdapter().getItem(0)).endsWith("Enable Gimbal: Enabled"));
    }

    @Test
    public void settingsSwitchShowsServicesState() {
        GimbalSettingsFragment settings = new GimbalSettingsFragment();
        // The fragment is attached and its view created before enabling, so the switch can reflect
        // the state changes that follow.
        mActivity.getSupportFragmentManager().beginTransaction().add(R.id.module_container, settings).commit();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        Switch servicesSwitch = settings.getView().findViewById(R.id.gimbal_services_switch);
        mMgr.enableGimbal();
        GimbalSettingsFragment.setGimbalServicesState(mActivity, true);
        assertTrue(servicesSwitch.isChecked());
        // Disabling unchecks the switch and writes the services preference false without another
        // call to setGimbalServicesState.
        mMgr.disableGimbal();
        assertFalse(servicesSwitch.isChecked() || GimbalPrefs.isGimbalServicesEnabled(mActivity));
    }
}
