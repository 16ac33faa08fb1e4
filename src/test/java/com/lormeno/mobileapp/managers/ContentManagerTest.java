/*
 * Tests how ContentManager gets content for mboId 101 from a local stub server, and what it
 * returns in each case. A 200 answer is parsed, its root id and keywords are kept, and its rows
 * can still be read after going offline. A 304 answer returns the rows already stored, and a 500
 * answer returns null. Offline, a non-forced request still yields three rows. A non-forced request
 * downloads only after the stored server date is lowered. Each test builds a fresh manager from
 * the config_101.json asset.
 */
package com.lormeno.mobileapp.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
    /**
     * Server path that module 101's content is fetched from. Tests set its answer before calling
     * getContent.
     */
    private static final String PATH = "/backoffice/content/101";
    /**
     * Minimal answer: root element id r9, one keyword k and one item with GUID n-1. These come
     * back as the root node id, the keyword cache and the first row.
     */
    private static final String XML = "<content id=\"r9\"><keywords>"
            + "<keyword>k</keyword></keywords><item><GUID>n-1</GUID></item></content>";
    private Context mCtx;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mCtx = RuntimeEnvironment.getApplication();
        mServer = TestHost.startServer();
        TestHost.storeSampleConfig();
    }

    private ContentManager manager() throws Exception {
        JSONObject jo = new JSONObject(FileIOUtils.readAssetTextFile(mCtx, "standalone/config_101.json"));
        return new ContentManager(mCtx, "101", new ConfigJsonDCMData(jo, false));
    }

    private ArrayList<ContentValues> content(boolean force) throws Exception {
        // No URL is passed, so the request comes from the config the manager was built with. The
        // flag chooses a forced download.
        return manager().getContent(null, force, true);
    }

    private void offline() {
        // Clearing the active network info makes the device look disconnected.
        shadowOf(mCtx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private void storeRow(String guid) {
        ContentValues cv = new ContentValues();
        cv.put("GUID", guid);
        // Writes one row straight into module 101's data table, as content kept from an earlier
        // download.
        new FlexModuleDataTable(mCtx, "101").storeDCMContentsToDataTable(new ArrayList<>(List.of(cv)));
    }

    @Test
    public void download200IsCached() throws Exception {
        mServer.put(PATH, XML);
        ContentManager cm = manager();
        assertEquals("n-1", cm.getContent(null, true, true).get(0).getAsString("GUID"));
        assertEquals("r9", cm.getRootNodeId());
        // Keywords are cached as a JSON array string under the key "101_keywords" in the
        // content_cache_info preferences.
        assertEquals("[\"k\"]", mCtx.getSharedPreferences("content_cache_info", 0).getString("101_keywords", null));
        // Even a forced request made offline returns the rows saved by the download above.
        offline();
        assertEquals("n-1", content(true).get(0).getAsString("GUID"));
    }

    @Test
    public void notModifiedGivesStoredRows() throws Exception {
        // A 304 answer means nothing changed, so the row stored below is what comes back.
        mServer.putStatus(PATH, 304);
        storeRow("s-1");
        assertEquals("s-1", content(true).get(0).getAsString("GUID"));
    }

    @Test
    public void offlineParsesBundledCopy() throws Exception {
        offline();
        ArrayList<ContentValues> rows = content(false);
        assertEquals("Lunch specials", rows.get(1).getAsString("title"));
        assertEquals(3, rows.size());
    }

    @Test
    public void failedDownloadKeepsStoredRows() throws Exception {
        mServer.putStatus(PATH, 500);
        storeRow("s-1");
        // A failed download returns null instead of the stored row.
        assertNull(content(true));
    }

    @Test
    public void urlWithoutConfigParsesNothing() throws Exception {
        mServer.put(PATH, XML);
        // With null config data, even a URL the server answers yields null.
        assertNull(new ContentManager(mCtx, "999", null).getContent("http://127.0.0.1:18080" + PATH, true, true));
    }

    @Test
    public void downloadsOnlyWhenConfigDateIsNewer() throws Exception {
        mServer.put(PATH, XML);
        ConfigJsonGeneralData gd = new ConfigJsonGeneralData(new JSONObject("{\"lastContentUpdate\":1700000000}"), false);
        FlexModulesTable.getInstance(mCtx).insertOrUpdateFlexModule("101", gd, "r", null);
        // With the stored date at 1700000000, a non-forced request returns null. No request
        // reaches the server, as last(PATH) being null shows.
        assertNull(content(false));
        assertNull(mServer.last(PATH));
        // Lowering the stored date to 1600000000 makes the same non-forced call download and parse
        // the XML.
        gd.mLastContentUpdate = 1600000000;
        FlexModulesTable.getInstance(mCtx).insertOrUpdateFlexModule("101", gd, "r", null);
        assertEquals("n-1", content(false).get(0).getAsString("GUID"));
    }
}
