/*
 * Robolectric tests for three table classes, each test starting from statics reset by TestHost and
 * the Robolectric application context. The first shows that storing into a per-module flex data
 * table replaces its earlier rows instead of adding to them. The second shows that list data
 * tables for different module ids do not share rows. The third shows that the flex modules table
 * keeps one row per module id and updates that row in place when the same id is inserted again.
 */
package com.lormeno.mobileapp.database.tables;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    private Context mCtx;

    @Before
    public void setUp() throws Exception {
        // Statics are reset before each test so state reached through getInstance calls does not
        // carry over from an earlier test.
        TestHost.resetStatics();
        mCtx = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds one row per guid, with GUID set to the guid and title set to "t-" plus the guid. For
     * example, rows("c") gives GUID c and title t-c, which getRowByGuid reads back below.
     */
    private static ArrayList<ContentValues> rows(String... guids) {
        ArrayList<ContentValues> result = new ArrayList<>();
        for (String g : guids) {
            ContentValues cv = new ContentValues();
            cv.put("GUID", g);
            cv.put("title", "t-" + g);
            result.add(cv);
        }
        return result;
    }

    @Test
    public void flexDataTableReplacesRows() {
        FlexModuleDataTable table = new FlexModuleDataTable(mCtx, "7");
        table.createTableIfNotExists(new String[]{"GUID", "title"});
        assertTrue(table.isEmptyOrNotExists());
        table.storeDCMContentsToDataTable(rows("a", "b"));
        // The second store holds three rows. The asserts expect exactly these rows in insertion
        // order (e, c, d), so rows a and b from the first store must be gone.
        table.storeDCMContentsToDataTable(rows("e", "c", "d"));
        // All four arguments are null, which asks for every row.
        ArrayList<ContentValues> all = table.getContentValues(null, null, null, null);
        assertEquals(3, all.size());
        assertEquals("d", all.get(2).getAsString("GUID"));
        assertEquals("t-c", table.getRowByGuid("c").getAsString("title"));
        assertNull(table.getRowByGuid("a"));
    }

    @Test
    public void listDataTableIsPerModule() {
        ListDataTable table = new ListDataTable(mCtx, "8");
        table.insertContentsToDataTable(rows("a"), true, true);
        assertFalse(table.isEmptyOrNotExists());
        assertTrue(new ListDataTable(mCtx, "9").isEmptyOrNotExists());
    }

    @Test
    public void flexModulesTableOneRowPerModule() throws Exception {
        FlexModulesTable table = FlexModulesTable.getInstance(mCtx);
        ConfigJsonGeneralData gd = new ConfigJsonGeneralData(new JSONObject("{\"lastContentUpdate\":5}"), false);
        table.insertOrUpdateFlexModule("1", gd, "r1", null);
        gd.mLastContentUpdate = 9;
        // This is the same module id "1" again, so its single row is updated. The lookup must then
        // show 9 and r2 instead of 5 and r1.
        table.insertOrUpdateFlexModule("1", gd, "r2", null);
        // A different id gets its own row, which the MBOID filter on "1" must leave out.
        table.insertOrUpdateFlexModule("2", gd, "x", null);
        ArrayList<ContentValues> found = table.getContentValuesByColumn("MBOID", new String[]{"1"}, null);
        assertEquals(1, found.size());
        assertEquals(9L, (long) found.get(0).getAsLong("ServerLastContentUpdate"));
        assertEquals("r2", found.get(0).getAsString("RootNodeId"));
    }
}
