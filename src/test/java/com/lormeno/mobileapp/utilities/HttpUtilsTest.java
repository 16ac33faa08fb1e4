/*
 * Drives HttpUtils against a local StubServer that echoes a fixed JSON body and records each
 * request. The tests check the GET query and standard headers, a multipart POST carrying an image
 * file, the null result when the network is down, and which response codes stop a module loader.
 * setUp stores the sample config and the MUG credential before each test, so the header assertions
 * have known values to compare against.
 */
package com.lormeno.mobileapp.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;

import java.io.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * The host and port must match the server that TestHost.startServer launches.
     */
    private static final String URL = "http://127.0.0.1:18080/backoffice/echo";
    private Application mApp;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mApp = RuntimeEnvironment.getApplication();
        TestHost.storeSampleConfig();
        // Sets a known MUG value so the mug header assertions can compare against it.
        SmartApplication.sAppCredentials.setMUG("mug-1");
        mServer = TestHost.startServer();
        // Registers the fixed body that every request to this path returns.
        mServer.put("/backoffice/echo", "{\"a\":1}");
    }

    @Test
    public void getSendsQueryAndStandardHeaders() throws Exception {
        ContentValues values = new ContentValues();
        values.put("q", "a b");
        // A lowercase "get" still arrives as GET. The space in "a b" survives encoding and
        // decoding through form().
        String body = HttpUtils.getResponseBody(HttpUtils.getUrlConnection(mApp, "get", URL, values, null, true, null, null, false));
        assertEquals("{\"a\":1}", body);
        StubServer.Request r = mServer.last("/backoffice/echo");
        assertEquals("GET", r.method);
        assertEquals("a b", r.form().get("q"));
        assertEquals("mug-1", r.headers.get("mug"));
        assertEquals(SmartApplication.sAppCredentials.getMDG(), r.headers.get("mdg"));
        assertEquals("com.lormeno.mobileapp", r.headers.get("packageid"));
    }

    @Test
    public void postSendsMultipartWithImage() throws Exception {
        // The image is written to the app cache so its absolute path can be passed as a form
        // value.
        File img = new File(mApp.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(1600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("name", " Ann ");
        values.put("photo", img.getAbsolutePath());
        // Listing "photo" as a file field makes its value be read as a path and sent as a file
        // part. "m1" reaches the server as the GUID field.
        HttpUtils.getResponseBody(HttpUtils.getUrlConnection(mApp, "POST", URL, values, null, true, "m1", new ArrayList<>(Arrays.asList("photo")), false));
        StubServer.Request r = mServer.last("/backoffice/echo");
        Map<String, String> form = r.form();
        // The surrounding spaces are stripped before sending.
        assertEquals("Ann", form.get("name"));
        assertEquals("m1", form.get("GUID"));
        assertEquals("mug-1", r.headers.get("mug"));
        // The file part keeps the name photo.png but is labelled image/jpeg.
        assertTrue(r.body.contains("filename=\"photo.png\"\r\nContent-Type: image/jpeg"));
    }

    @Test
    public void offlineGivesNoConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The active network reports DISCONNECTED, so HttpUtils sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertNull(HttpUtils.getUrlConnection(mApp, "GET", URL, null, null, true, null, null, false));
        assertNull(mServer.last("/backoffice/echo"));
    }

    @Test
    public void serverCodesStopOnlyOnErrors() {
        List<String> errors = new ArrayList<>();
        OnModuleLoaderStateChange listener = new OnModuleLoaderStateChange() {
            public void onModuleLoaderStart() { }
            public void onModuleConfigDataReady(ConfigJsonModuleData d) { }
            public void onModuleContentTableReady() { }
            public void onModuleLoaderComplete(Fragment f) { }
            public void onModuleLoaderError(String msg) { errors.add(msg); }
        };
        // Codes -1, -2 and 401 each return true and report one error through the listener. A null
        // first argument is accepted for these codes.
        for (int code : new int[] {-1, -2, 401}) {
            assertTrue(HttpUtils.handleServerResponseCode(null, listener, "m1", code));
        }
        assertFalse(HttpUtils.handleServerResponseCode(null, listener, "m1", 200));
        assertFalse(HttpUtils.handleServerResponseCode(null, listener, "m1", 500));
        // Only the three stopping codes report errors; 200 and 500 add none.
        assertEquals(3, errors.size());
    }
}
