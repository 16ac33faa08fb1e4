/*
 * Checks AppConfigDataPrefs lookups after saving TestHost's sample app config. Modules are found
 * by mboId, id and data type, and an unknown mboId gives null. The test also reads the tab list
 * and reads back a saved module with its config URL. The JSON getters return an object for valid
 * text and null for text that is not JSON.
 */
package com.lormeno.mobileapp.preferences;

import static org.junit.Assert.*;

import com.lormeno.mobileapp.TestHost;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigDataPrefsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
    }

    @Test
    public void lookupsFindStoredModules() throws Exception {
        AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Every lookup below depends on this saved sample config.
        prefs.saveAppConfigJsonToPrefs(TestHost.read(TestHost.SAMPLE_CONFIG));
        assertEquals("m2", prefs.getModuleConfigDataFromPrefs("102").id);
        assertEquals("103", prefs.getModuleConfigDataFromPrefsById("m3").mboId);
        assertEquals("m3", prefs.getModuleConfigDataFromPrefsByDataType("GimbalMgr").id);
        // An mboId that is not in the config gives null.
        assertNull(prefs.getModuleConfigDataFromPrefs("999"));
        assertEquals("Videos", prefs.getTabArrConfigDataFromPrefs()[1].label);
        prefs.saveModuleDataToSharedPrefs(prefs.getModuleConfigDataFromPrefsById("m2"));
        assertEquals("http://127.0.0.1:18080/backoffice/config/102", prefs.getModuleDataFromSharedPrefs().configUrl);
        prefs.saveFlyoutMenuConfigJsonString("{\"items\":[]}");
        // Text that is not JSON is saved without error, and reading it back gives null.
        prefs.saveInstructionModuleConfigJsonString("not json");
        assertNotNull(prefs.getFlyoutMenuConfigJO().getJSONArray("items"));
        assertNull(prefs.getInstructionModuleConfigJO());
    }
}
