package com.lormeno.mobileapp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.modules.ModuleContainerFragment;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmartModuleActivityTest {

    /** Starts with whatever config is stored: its raw config id names nothing. */
    public static class StoredConfigActivity extends SmartModuleActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, "Stored", 0, 0, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
    }

    private static Fragment shown(SmartModuleActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.module_container);
    }

    private static String shownModule(SmartModuleActivity a) throws Exception {
        TestHost.waitFor(() -> shown(a) != null);
        return shown(a).getArguments().getString(ModuleViewBase.KEY_MODULE_ID);
    }

    @Test
    public void startShowsHomeModuleUnderAppTitle() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        assertEquals("m1", shownModule(a));
        assertEquals(a.getString(R.string.app_name), a.getTitle().toString());
        StubServer.Request request = StubServer.start().last("/backoffice/config/101");
        assertEquals(SmartApplication.sAppCredentials.getMDG(), request.headers.get("mdg"));
    }

    @Test
    public void linkInLaunchIntentOpensNamedModule() throws Exception {
        TestHost.startServer();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("comlormenomobileapp://module/m2"));
        assertEquals("m2", shownModule(Robolectric.buildActivity(SmartApplicationImpl.class, link).setup().get()));
    }

    @Test
    public void tabTapLoadsItsModule() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        LinearLayout bar = a.findViewById(R.id.nav_tab_bar);
        assertEquals(2, bar.getChildCount());
        a.disableNavTabBar();
        a.enableNavTabBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.getChildAt(1).performClick();
        assertTrue(TestHost.waitFor(() -> shown(a) != null
                && "m2".equals(shown(a).getArguments().getString(ModuleViewBase.KEY_MODULE_ID))));
    }

    @Test
    public void configWithoutTabsHidesBarAndStandAloneModePreloads() throws Exception {
        JSONObject config = new JSONObject(TestHost.read(TestHost.SAMPLE_CONFIG));
        config.remove("tabs");
        config.getJSONObject("appFeatures").put("standAloneMode", true);
        AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).saveAppConfigJsonToPrefs(config.toString());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StoredConfigActivity a = Robolectric.buildActivity(StoredConfigActivity.class).setup().get();
        TestHost.settle();
        a.enableNavTabBar();
        assertEquals(View.GONE, a.findViewById(R.id.nav_tab_bar).getVisibility());
        assertFalse(new FlexModuleDataTable(a, "102").isEmptyOrNotExists());
    }

    @Test
    public void backPopsOneModuleThenFinishes() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        Fragment home = shown(a);
        a.setCurrentModule(null);
        a.launchModuleContainer(new Fragment(), true);
        TestHost.settle();
        assertNotSame(home, shown(a));
        a.onBackPressed();
        assertSame(home, shown(a));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareOffersSharableFieldsOfShownDetail() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        shownModule(a);
        ModuleContainerFragment detail = ModuleContainerFragment.newInstance("101", "m1");
        Bundle guid = new Bundle();
        guid.putString(ModuleViewBase.KEY_GUID, "g-1");
        detail.setArguments(guid);
        a.launchModuleContainer(detail, true);
        TestHost.settle();
        a.setShareableOnDetailView(true);
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.getItem(0));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Winter breakfast\nhttp://127.0.0.1:18080/pages/breakfast.html", send.getStringExtra(Intent.EXTRA_TEXT));
        a.setShareableOnDetailView(false);
        menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void foregroundOnlyBetweenResumeAndPause() throws Exception {
        TestHost.startServer();
        ActivityController<SmartApplicationImpl> c = Robolectric.buildActivity(SmartApplicationImpl.class).create().start();
        c.resume();
        assertTrue(SmartModuleActivity.isActivityInForegd());
        c.pause();
        assertFalse(SmartModuleActivity.isActivityInForegd());
    }

    @Test
    public void gimbalContentEventAndConfigBroadcastsAreHandled() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        a.mGimbalMgr.onContentEventReceived(new ContentEvent(1L, Arrays.asList(
                new ContentDescriptor("Deal", "Half price", "http://127.0.0.1:18080/pages/deal.html"))));
        TestHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Half price", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertEquals("http://127.0.0.1:18080/pages/deal.html", shadowOf(a).getNextStartedActivity().getStringExtra("key_url"));
        LocalBroadcastManager.getInstance(a).sendBroadcast(
                new Intent(ConfigDownloadService.DOWNLOAD_FLYOUT_MENU_CONFIG).putExtra("json", "{\"menu\":1}"));
        LocalBroadcastManager.getInstance(a).sendBroadcast(
                new Intent(ConfigDownloadService.DOWNLOAD_INSTRUCTION_MODULE_CONFIG).putExtra("json", "{\"steps\":2}"));
        TestHost.settle();
        assertEquals(1, AppConfigDataPrefs.getInstance(a).getFlyoutMenuConfigJO().getInt("menu"));
        assertEquals(2, AppConfigDataPrefs.getInstance(a).getInstructionModuleConfigJO().getInt("steps"));
    }
}
