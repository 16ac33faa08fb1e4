/*
 * Runs whole module loads through ModuleLoader inside the app that TestHost.startApp starts. Each
 * listener callback is recorded as a string so their order can be checked. A successful load
 * reports start, the module's config, table ready and complete, and hands over a
 * ModuleContainerFragment for the module's mboId. A forced load that gets 304 for content still
 * completes, keeping three rows and root node id root-101. An unknown module id reports only an
 * error. A 404 on the config download ends in an error once the config timeout has passed.
 */
package com.lormeno.mobileapp.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoaderTest {

    /**
     * Callback log in call order, for example "config 102" for the module with mboId 102. Tests
     * compare the whole list or check its last entry.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Fragment handed to onModuleLoaderComplete. It stays null until a load completes.
     */
    private Fragment mFragment;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
    }

    private void load(SmartApplicationImpl a, String moduleId) throws Exception {
        load(a, moduleId, false);
    }

    /**
     * forceContent is passed to start unchanged. settle then runs the pending work, so every
     * callback has arrived when this returns.
     */
    private void load(SmartApplicationImpl a, String moduleId, boolean forceContent) throws Exception {
        ModuleLoader loader = new ModuleLoader(a);
        loader.setStateChangeListener(new OnModuleLoaderStateChange() {
            public void onModuleLoaderStart() { mEvents.add("start"); }
            public void onModuleConfigDataReady(ConfigJsonModuleData m) { mEvents.add("config " + m.mboId); }
            public void onModuleContentTableReady() { mEvents.add("table"); }
            public void onModuleLoaderComplete(Fragment f) { mEvents.add("complete"); mFragment = f; }
            public void onModuleLoaderError(String msg) { mEvents.add("error " + msg); }
        });
        loader.start(moduleId, forceContent);
        TestHost.settle();
    }

    @Test
    public void downloadsConfigStepsInOrder() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        load(a, "m2");
        // Module id m2 loads the config of mboId 102, as the config event shows.
        assertEquals(Arrays.asList("start", "config 102", "table", "complete"), mEvents);
        // The downloaded config is saved in ModuleConfigJsonPrefs under its mboId.
        assertNotNull(ModuleConfigJsonPrefs.getInstance(a).getModuleConfigJsonObject("102"));
        assertTrue(mFragment instanceof ModuleContainerFragment);
        assertEquals("102", mFragment.getArguments().getString(ModuleViewBase.KEY_MBO_ID));
    }

    @Test
    public void notModifiedContentKeepsRowsAndRootNodeId() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        StubServer.start().putStatus("/backoffice/content/101", 304);
        load(a, "m1", true);
        assertEquals("complete", mEvents.get(mEvents.size() - 1));
        assertEquals(3, new FlexModuleDataTable(a, "101").getContentValues(null, null, null, null).size());
        assertEquals("root-101", FlexModulesTable.getInstance(a)
                .getContentValuesByColumn("MBOID", new String[]{"101"}, null).get(0).getAsString("RootNodeId"));
    }

    @Test
    public void unknownModuleEndsInError() throws Exception {
        load(TestHost.startApp(), "m9");
        // The error is the only event: no start is reported for an id the config does not contain.
        assertEquals(Arrays.asList("error Unknown module m9."), mEvents);
    }

    @Test
    public void failedConfigDownloadEndsInError() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        StubServer.start().putStatus("/backoffice/config/102", 404);
        load(a, "m2");
        // Advancing the main looper by CONFIG_DOWNLOAD_TIMEOUT_MS lets the timeout run. Three
        // events are then expected, and only the prefix of the third, the error, is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ModuleLoader.CONFIG_DOWNLOAD_TIMEOUT_MS));
        assertEquals(3, mEvents.size());
        assertTrue(mEvents.get(2), mEvents.get(2).startsWith("error "));
    }
}
