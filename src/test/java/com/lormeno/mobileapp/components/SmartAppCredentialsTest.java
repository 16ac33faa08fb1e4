/*
 * Checks how SmartAppCredentials is built from persisted state under Robolectric: the device hash
 * and user id kept in preferences, values read from the app config JSON, the bundled locations
 * database and the choice of home module. Each test reads the static
 * SmartApplication.sAppCredentials after TestHost.resetStatics, so the credentials come from what
 * was stored rather than from objects held by an earlier test.
 */
package com.lormeno.mobileapp.components;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartAppCredentialsTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * The reset runs before the JSON is saved, so the returned sAppCredentials reflects this
     * config and not one saved earlier.
     */
    private SmartAppCredentials startWith(String json) throws Exception {
        TestHost.resetStatics();
        AppConfigDataPrefs.getInstance(mApp).saveAppConfigJsonToPrefs(json);
        return SmartApplication.sAppCredentials;
    }

    @Test
    public void mdgIsKeptAcrossStartsAndMugIsStored() throws Exception {
        String mdg = SmartApplication.sAppCredentials.getMDG();
        // MDG is the hash of the fixed prefix followed by the device id, with a null second
        // argument, so it depends only on the device.
        assertEquals(AppUtility.generateHash("mobilesmith-android" + AppUtility.generateDeviceId(mApp), null), mdg);
        SmartApplication.sAppCredentials.setMUG("mug-1");
        // Resetting statics drops the in-memory credentials; an equal MDG afterwards shows it is
        // restored or recomputed identically, and the MUG is read back straight from the
        // RegistrationPrefs file.
        TestHost.resetStatics();
        assertEquals(mdg, SmartApplication.sAppCredentials.getMDG());
        assertEquals("mug-1", mApp.getSharedPreferences("RegistrationPrefs", 0).getString("MUG", null));
    }

    @Test
    public void credentialsComeFromConfig() throws Exception {
        SmartAppCredentials c = startWith(TestHost.read(TestHost.SAMPLE_CONFIG));
        assertEquals("comlormenomobileapp", c.getBackOfficeCredentials().appScheme);
        assertEquals("none", c.getAnalyticsCredentials().mProvider);
        assertEquals("123456789012", c.getGCMCredentials().mGCMSenderId);
        assertTrue(c.isGimbalEnabledInApp() && c.isCellforceEnabledInApp());
        assertFalse(c.hasFlyout() || c.isStandAloneModeEnabled());
    }

    @Test
    public void bundledLocationsAreCopiedAndListed() throws Exception {
        // settle waits for the background copy of the bundled locations database before the lists
        // are read.
        TestHost.settle();
        SmartAppCredentials c = SmartApplication.sAppCredentials;
        // Cities come back in alphabetical order with each city once, while the zip list has 8
        // entries for 6 cities, so one city can carry several zip codes, as Boston does with 02108
        // and 02109.
        assertEquals(Arrays.asList("Austin", "Boston", "Denver", "Portland", "San Diego", "Seattle"), c.getCityList());
        assertEquals(8, c.getZipList().size());
        assertEquals(Arrays.asList("Boston"), new LocationsDbOpenHelper(mApp).matchCities("bo"));
        assertEquals(Arrays.asList("02108", "02109"), new LocationsDbOpenHelper(mApp).matchZipcodes("021"));
    }

    @Test
    public void existingLocationsDatabaseIsLeftAlone() throws Exception {
        TestHost.settle();
        // The copied database is deleted first so a hand-made one with a single Keepville row
        // takes its place; after the restart only Keepville is listed, which shows an existing
        // file is not overwritten by the bundled copy.
        mApp.deleteDatabase("locations.sqlite");
        SQLiteDatabase db = mApp.openOrCreateDatabase("locations.sqlite", 0, null);
        db.execSQL("CREATE TABLE locations (city TEXT, zipcode TEXT)");
        db.execSQL("INSERT INTO locations VALUES ('Keepville', '11111')");
        db.close();
        TestHost.resetStatics();
        TestHost.settle();
        assertEquals(Arrays.asList("Keepville"), SmartApplication.sAppCredentials.getCityList());
    }

    @Test
    public void homeModuleIsFirstTabThenFlyoutDefaultThenFirstModule() throws Exception {
        String modules = "\"modules\":[{\"id\":\"m1\"},{\"id\":\"m2\"}]";
        String flyout = "\"applicationConfig\":{\"configData\":{\"hasFlyout\":true,\"flyoutDefaultModuleID\":\"m2\"}}";
        // The three configs share the same modules: with a tab the first tab id wins even though
        // the flyout is on; without tabs the flyout default m2 wins; with hasFlyout flipped to
        // false (the only "true" in the string) the first module m1 is used.
        assertEquals("t1", startWith("{\"tabs\":[{\"id\":\"t1\"}]," + flyout + "," + modules + "}").getHomeScreenModuleId());
        assertEquals("m2", startWith("{" + flyout + "," + modules + "}").getHomeScreenModuleId());
        assertEquals("m1", startWith("{" + flyout.replace("true", "false") + "," + modules + "}").getHomeScreenModuleId());
    }
}
