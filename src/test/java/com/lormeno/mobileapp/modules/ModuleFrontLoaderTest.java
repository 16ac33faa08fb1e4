/*
 * Tests ModuleFrontLoader, which loads content for a list of modules into their data tables, here
 * for mboId 101. When online, it writes nothing to the table. When offline, it fills the table
 * with three rows and records root-101 as the module's root node id. It does not replace rows that
 * are already stored. A task cancelled before it runs stores nothing. TestHost.settle runs the
 * pending work after each start, so the asserts see the finished result.
 */
package com.lormeno.mobileapp.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ModuleFrontLoaderTest {
    private Context mCtx;
    private FlexModuleDataTable mTable;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mCtx = RuntimeEnvironment.getApplication();
        mTable = new FlexModuleDataTable(mCtx, "101");
    }

    private ModuleFrontLoader preload(boolean offline) throws Exception {
        if (offline) {
            // Only offline runs remove the active network, and they do so before the loader
            // starts.
            shadowOf(mCtx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        ModuleFrontLoader loader = ModuleFrontLoader.getInstance(mCtx);
        // The loader gets one module description that holds only mboId 101.
        loader.startModuleFrontLoader(new ConfigJsonModuleData[]{
                new ConfigJsonModuleData(new JSONObject("{\"mboId\":\"101\"}"), false)});
        return loader;
    }

    @Test
    public void preloadsBundledModuleOffline() throws Exception {
        preload(false);
        // After an online preload has settled, the table is still empty.
        TestHost.settle();
        assertTrue(mTable.isEmptyOrNotExists());
        preload(true);
        TestHost.settle();
        ArrayList<ContentValues> rows = mTable.getContentValues(null, null, null, null);
        assertEquals(3, rows.size());
        assertEquals("Winter breakfast", rows.get(0).getAsString("title"));
        assertEquals("root-101", FlexModulesTable.getInstance(mCtx)
                .getContentValuesByColumn("MBOID", new String[]{"101"}, null).get(0).getAsString("RootNodeId"));
    }

    @Test
    public void preloadNeverOverwritesStoredRows() throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("GUID", "mine");
        // A row stored first must survive. After the offline preload, the table still holds just
        // this one row.
        mTable.storeDCMContentsToDataTable(new ArrayList<>(List.of(cv)));
        preload(true);
        TestHost.settle();
        assertEquals(1, mTable.getContentValues(null, null, null, null).size());
    }

    @Test
    public void cancelledTaskLoadsNothing() throws Exception {
        List<Runnable> pending = new ArrayList<>();
        // Queued tasks are collected in a list instead of being run, so the task can be cancelled
        // before it does any work.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ModuleFrontLoader loader = preload(true);
        assertTrue(loader.cancelContentTaskForMboId("101"));
        // Running the queued work after the cancel must still leave the table empty.
        pending.forEach(Runnable::run);
        TestHost.settle();
        assertTrue(mTable.isEmptyOrNotExists());
    }
}
