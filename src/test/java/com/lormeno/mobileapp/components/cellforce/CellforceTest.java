/*
 * Exercises CellforceManager against a local StubServer: registration with add, update or remove
 * actions, polling of target lists on a timer, filtering of location events by the latest targets,
 * and retrying of a failed post. setUp starts the server and stores the sample config, then sets
 * the push token, API key and target list that registration reads. registered() runs first in each
 * test, because getInstance starts the registration and the first targets poll asynchronously.
 * Later steps are driven by TestHost.settle for background work and by idling the main looper for
 * the next poll.
 */
package com.lormeno.mobileapp.components.cellforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.TestHost;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CellforceTest {

    private static final String REGISTER = "/cellforce/register";
    private static final String TARGETS = "/cellforce/targets";

    private Context mContext;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mContext = RuntimeEnvironment.getApplication();
        mServer = TestHost.startServer();
        TestHost.storeSampleConfig();
        // The push token is set after the config is stored so the first registration carries
        // token-1; a test changes it later to force an update.
        SmartApplication.sAppCredentials.getGCMCredentials().mGCMRegistrationId = "token-1";
        mServer.cellforce.setApiKey("sample-cellforce-key");
        mServer.cellforce.setTargets("7");
    }

    private CellforceManager registered() throws Exception {
        CellforceManager manager = CellforceManager.getInstance(mContext);
        // Waits both for the registered flag and for a targets request, so the first target list
        // is known before any event is sent; settle then lets that poll finish.
        TestHost.waitFor(() -> manager.isDeviceRegistered() && mServer.last(TARGETS) != null);
        TestHost.settle();
        return manager;
    }

    private Map<String, String> device() {
        // The server keeps one device record per MDG and returns null once the device has been
        // removed.
        return mServer.cellforce.device(SmartApplication.sAppCredentials.getMDG());
    }

    private long count(String path) {
        return mServer.requests().stream().filter(r -> path.equals(r.path)).count();
    }

    private void nextPoll() throws Exception {
        // Advancing the main looper by exactly GET_TARGETS_INTERVAL_SEC runs one scheduled poll;
        // tests compare request counts before and after to see whether polling is still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CellforceManager.GET_TARGETS_INTERVAL_SEC));
        TestHost.settle();
    }

    @Test
    public void getInstanceAddsUnregisteredDeviceAndPollsTargets() throws Exception {
        CellforceManager manager = registered();

        assertEquals("add", mServer.last(REGISTER).form().get("action"));
        assertEquals("token-1", device().get("pushtoken"));
        assertTrue(manager.isDeviceRegistered());
        long polls = count(TARGETS);
        nextPoll();
        assertEquals(polls + 1, count(TARGETS));
    }

    @Test
    public void changedParamsSendUpdate() throws Exception {
        CellforceManager manager = registered();
        SmartApplication.sAppCredentials.getGCMCredentials().mGCMRegistrationId = "token-2";

        // Only the push token differs from the stored registration, and that alone turns the
        // request into an update.
        manager.registerDevice();
        TestHost.settle();

        assertEquals("update", mServer.last(REGISTER).form().get("action"));
        assertEquals("token-2", device().get("pushtoken"));
    }

    @Test
    public void sameParamsSendNothing() throws Exception {
        CellforceManager manager = registered();
        // With nothing changed, registerDevice sends no request at all, so the count of register
        // posts stays the same.
        long sent = count(REGISTER);

        manager.registerDevice();
        TestHost.settle();

        assertEquals(sent, count(REGISTER));
    }

    @Test
    public void unregisterClearsFlagAndStopsPolling() throws Exception {
        CellforceManager manager = registered();

        manager.unregisterDevice();
        TestHost.settle();

        assertEquals("remove", mServer.last(REGISTER).form().get("action"));
        assertNull(device());
        assertFalse(manager.isDeviceRegistered());
        long polls = count(TARGETS);
        nextPoll();
        // No new poll after remove shows that unregisterDevice also cancels the timer.
        assertEquals(polls, count(TARGETS));
    }

    @Test
    public void latestTargetListsDecideValidFences() throws Exception {
        CellforceManager manager = registered();
        // The next poll replaces the list, so 7 is no longer a valid target and only the event for
        // 8 reaches the server.
        mServer.cellforce.setTargets("8");
        nextPoll();

        manager.sendLocationEventFenceAt("7");
        manager.sendLocationEventFenceLeft("8");
        TestHost.settle();

        assertEquals(1, mServer.cellforce.events().size());
        assertEquals("8", mServer.cellforce.events().get(0).get("target"));
    }

    @Test
    public void locationEventsOnlyForValidFences() throws Exception {
        CellforceManager manager = registered();

        // Beacon 7 is in the list set in setUp and fence 9 is not, so exactly one event is posted,
        // with event, type and target fields arrival, beacon and 7.
        manager.sendLocationEventBeaconArrival("7");
        manager.sendLocationEventFenceAt("9");
        TestHost.settle();

        assertEquals(1, mServer.cellforce.events().size());
        Map<String, String> event = mServer.cellforce.events().get(0);
        assertEquals("arrival beacon 7", event.get("event") + " " + event.get("type") + " " + event.get("target"));
    }

    @Test
    public void failedSendIsTriedUpToItsLimit() throws Exception {
        CellforceManager manager = registered();
        mServer.putStatus(REGISTER, 503);
        long sent = count(REGISTER);

        // Built with a limit of 3 and aimed at a path that answers 503, the request is sent three
        // times in total; since every attempt fails, the manager's registered flag stays true.
        new CellforceReqUnregister(mContext, "sample-cellforce-key", "http://127.0.0.1:18080" + REGISTER, 3, 0).sendCellforcePost();
        TestHost.settle();

        assertEquals(sent + 3, count(REGISTER));
        assertTrue(manager.isDeviceRegistered());
    }
}
