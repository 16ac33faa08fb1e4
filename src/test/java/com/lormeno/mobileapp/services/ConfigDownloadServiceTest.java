/*
 * Tests ConfigDownloadService against the stub server. Its local broadcasts for module config and
 * flyout menu requests are collected in a list. A module config download broadcasts once, with the
 * request action, the mboId and the JSON text, and also stores the parsed config in
 * ModuleConfigJsonPrefs. An empty answer is still requested from the server but broadcasts
 * nothing.
 */
package com.lormeno.mobileapp.services;

import static org.junit.Assert.*;

import android.content.*;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.preferences.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadServiceTest {

    /**
     * Every intent the receiver registered in setUp receives, in arrival order.
     */
    private final List<Intent> mGot = new ArrayList<>();
    private Context mApp;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mApp = RuntimeEnvironment.getApplication();
        TestHost.storeSampleConfig();
        mServer = TestHost.startServer();
        // The filter takes both actions, so a broadcast for either request would be recorded.
        IntentFilter filter = new IntentFilter(ConfigDownloadService.DOWNLOAD_MODULE_CONFIG_JSON);
        filter.addAction(ConfigDownloadService.DOWNLOAD_FLYOUT_MENU_CONFIG);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { mGot.add(i); }
        }, filter);
    }

    @Test
    public void moduleConfigIsBroadcastWithRequestAndMboId() throws Exception {
        ConfigDownloadService.downloadConfigJson(mApp, "http://127.0.0.1:18080/backoffice/config/101", "101");
        // The service runs only when TestHost runs started services, so broadcasts arrive during
        // this call.
        TestHost.runStartedServices();
        assertEquals(1, mGot.size());
        Intent i = mGot.get(0);
        // The action is also carried as the service_request extra.
        assertEquals(ConfigDownloadService.DOWNLOAD_MODULE_CONFIG_JSON, i.getStringExtra("service_request"));
        assertEquals("101", i.getStringExtra("mboId"));
        assertTrue(i.getStringExtra("json").contains("/backoffice/content/101"));
        assertEquals(1700000000L, ModuleConfigJsonPrefs.getInstance(mApp).getModuleConfigJsonObject("101").getJSONObject("general").getLong("lastContentUpdate"));
    }

    @Test
    public void emptyAnswerSendsNothing() throws Exception {
        mServer.put("/backoffice/flyout", "");
        ConfigDownloadService.downloadConfigJsonForRequest(mApp, "http://127.0.0.1:18080/backoffice/flyout", null, ConfigDownloadService.DOWNLOAD_FLYOUT_MENU_CONFIG);
        TestHost.runStartedServices();
        // The request did reach the server, so the missing broadcast is down to the empty body.
        assertNotNull(mServer.last("/backoffice/flyout"));
        assertTrue(mGot.isEmpty());
    }
}
