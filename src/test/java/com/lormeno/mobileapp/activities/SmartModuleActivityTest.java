package com.lormeno.mobileapp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.dorrizo.usercontext.ContextCoreConnector;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalEventTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.modules.ModuleContainerFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;

import java.util.ArrayList;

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
        // Nulls app singletons and reruns the application's onCreate, so state from one test does
        // not carry into the next.
        TestHost.resetStatics();
    }

    private static Fragment shown(SmartModuleActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.module_container);
    }

    private static String shownModule(SmartModuleActivity a) throws Exception {
        // The fragment can be attached after setup returns, so this waits first. If none shows
        // within ten seconds, the next line throws NullPointerException.
        TestHost.waitFor(() -> shown(a) != null);
        return shown(a).getArguments().getString(ModuleViewBase.KEY_MODULE_ID);
    }

    @Test
    public void startShowsHomeModuleUnderAppTitle() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        assertEquals("m1", shownModule(a));
        assertEquals(a.getString(R.string.app_name), a.getTitle().toString());
        // The module 101 config request must carry the app's MDG credential in an "mdg" header.
        StubServer.Request request = StubServer.start().last("/backoffice/config/101");
        assertEquals(SmartApplication.sAppCredentials.getMDG(), request.headers.get("mdg"));
    }

    @Test
    public void launchLinkOpensNamedModuleOrWebPageOverHome() throws Exception {
        TestHost.startServer();
        // The deep-link scheme with path module/m2 opens module m2 directly instead of home.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("comlormenomobileapp://module/m2"));
        assertEquals("m2", shownModule(Robolectric.buildActivity(SmartApplicationImpl.class, link).setup().get()));
        // An https link keeps home m1 as the shown module and starts WebViewActivity with the URL
        // in the KEY_URL extra.
        link.setData(Uri.parse("https://127.0.0.1:18080/offer"));
        SmartApplicationImpl a = Robolectric.buildActivity(SmartApplicationImpl.class, link).setup().get();
        assertEquals("m1", shownModule(a));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://127.0.0.1:18080/offer", web.getStringExtra(ModuleUtilities.KEY_URL));
    }

    @Test
    public void tabTapLoadsItsModule() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        LinearLayout bar = a.findViewById(R.id.nav_tab_bar);
        // The sample config yields three tabs. Index 1 opens m2 and index 2 opens the Gimbal
        // settings.
        assertEquals(3, bar.getChildCount());
        a.disableNavTabBar();
        a.enableNavTabBar();
        // Disabling and then enabling must leave the bar visible again.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.getChildAt(1).performClick();
        // The module loads asynchronously, so the test polls until m2 is shown rather than
        // checking at once.
        assertTrue(TestHost.waitFor(() -> shown(a) != null
                && "m2".equals(shown(a).getArguments().getString(ModuleViewBase.KEY_MODULE_ID))));
    }

    @Test
    public void configWithoutTabsHidesBarAndStandAloneModePreloads() throws Exception {
        JSONObject config = new JSONObject(TestHost.read(TestHost.SAMPLE_CONFIG));
        // Without "tabs" the bar has nothing to show. The stand-alone flag and the missing network
        // below leave only bundled data to fill modules.
        config.remove("tabs");
        config.getJSONObject("appFeatures").put("standAloneMode", true);
        AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).saveAppConfigJsonToPrefs(config.toString());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StoredConfigActivity a = Robolectric.buildActivity(StoredConfigActivity.class).setup().get();
        TestHost.settle();
        // Even after enableNavTabBar, a config without tabs keeps the bar gone.
        a.enableNavTabBar();
        assertEquals(View.GONE, a.findViewById(R.id.nav_tab_bar).getVisibility());
        // Module 102 is never opened here, so a non-empty table proves stand-alone mode filled it
        // at start.
        assertFalse(new FlexModuleDataTable(a, "102").isEmptyOrNotExists());
    }

    @Test
    public void placesTabShowsGimbalSwitchThatEnablesAndDisables() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        ((LinearLayout) a.findViewById(R.id.nav_tab_bar)).getChildAt(2).performClick();
        assertTrue(TestHost.waitFor(() -> shown(a) instanceof GimbalSettingsFragment));
        Switch services = a.findViewById(R.id.gimbal_services_switch);
        // Gimbal starts disabled after resetStatics.
        assertFalse(services.isChecked());
        services.performClick();
        TestHost.settle();
        assertTrue(a.mGimbalMgr.isGimbalEnabled());
        // The newest event line records that enabling succeeded.
        assertTrue(new GimbalEventTable(a).getEventLines().get(0).endsWith("Enable Gimbal: Enabled"));
        services.performClick();
        TestHost.settle();
        assertFalse(a.mGimbalMgr.isGimbalEnabled());
    }

    @Test
    public void standAloneModeOfflineShowsBundledModules() throws Exception {
        JSONObject config = new JSONObject(TestHost.read(TestHost.SAMPLE_CONFIG));
        config.getJSONObject("appFeatures").put("standAloneMode", true);
        AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).saveAppConfigJsonToPrefs(config.toString());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StoredConfigActivity a = Robolectric.buildActivity(StoredConfigActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // With no network, these texts can come only from the bundled module content, first for
        // home and then for the second tab.
        assertTrue(TestHost.waitFor(() -> TestHost.visibleTexts(root, new ArrayList<>()).contains("Winter breakfast")));
        ((LinearLayout) a.findViewById(R.id.nav_tab_bar)).getChildAt(1).performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.visibleTexts(root, new ArrayList<>()).contains("How we bake our bread")));
    }

    @Test
    public void backPopsOneModuleThenFinishes() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        Fragment home = shown(a);
        a.setCurrentModule(null);
        a.launchModuleContainer(new Fragment(), true);
        TestHost.settle();
        assertNotSame(home, shown(a));
        // The first Back pops only the pushed fragment and restores the same home instance. The
        // second Back has nothing left to pop and finishes the activity.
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
        // setArguments replaces any bundle newInstance set, so the detail's arguments hold only
        // the guid.
        detail.setArguments(guid);
        a.launchModuleContainer(detail, true);
        TestHost.settle();
        a.setShareableOnDetailView(true);
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // With sharing enabled the menu has the share item at index 0. Selecting it starts a
        // chooser whose EXTRA_INTENT carries the send intent.
        a.onOptionsItemSelected(menu.getItem(0));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the item's title, a newline, then its page URL.
        assertEquals("Winter breakfast\nhttp://127.0.0.1:18080/pages/breakfast.html", send.getStringExtra(Intent.EXTRA_TEXT));
        a.setShareableOnDetailView(false);
        menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // With sharing turned off, no menu item is created.
        assertEquals(0, menu.size());
    }

    @Test
    public void foregroundOnlyBetweenResumeAndPause() throws Exception {
        TestHost.startServer();
        // create().start() stops short of resume, so the foreground flag is checked only once
        // resume runs, and again after pause.
        ActivityController<SmartApplicationImpl> c = Robolectric.buildActivity(SmartApplicationImpl.class).create().start();
        c.resume();
        assertTrue(SmartModuleActivity.isActivityInForegd());
        c.pause();
        assertFalse(SmartModuleActivity.isActivityInForegd());
    }

    @Test
    public void gimbalAlertShowsOnActivityInFrontAfterRelaunchAndRecreate() throws Exception {
        TestHost.startServer();
        ActivityController<SmartApplicationImpl> first = Robolectric.buildActivity(SmartApplicationImpl.class).setup();
        first.get().mGimbalMgr.enableGimbal();
        first.get().onBackPressed();
        // Gimbal was enabled on the first activity, which is then fully destroyed. The alert must
        // still appear on the second activity, and again after it is recreated.
        first.pause().stop().destroy();
        ActivityController<SmartApplicationImpl> second = Robolectric.buildActivity(SmartApplicationImpl.class).setup();
        assertContentAlertOpensLink(second.get(), "Deal");
        assertContentAlertOpensLink(second.recreate().get(), "Second deal");
    }

    private static void assertContentAlertOpensLink(SmartApplicationImpl a, String title) throws Exception {
        TestHost.settle();
        // reportContent delivers a content event with a title, a message and a URL, which the app
        // shows as an alert.
        ContextCoreConnector.reportContent(a, title, "Half price", "http://127.0.0.1:18080/pages/deal.html");
        TestHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals("Half price", shadowOf(dialog).getMessage().toString());
        // The dialog's context wraps this activity, so the alert shows on the activity in front
        // and not on a destroyed one.
        assertSame(a, ((ContextWrapper) dialog.getContext()).getBaseContext());
        Button open = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.shell_open), open.getText().toString());
        open.performClick();
        TestHost.settle();
        // Tapping Open starts an activity with the event's URL in the KEY_URL extra.
        assertEquals("http://127.0.0.1:18080/pages/deal.html", shadowOf(a).getNextStartedActivity().getStringExtra(ModuleUtilities.KEY_URL));
    }

    @Test
    public void configBroadcastsAreStored() throws Exception {
        SmartApplicationImpl a = TestHost.startApp();
        LocalBroadcastManager.getInstance(a).sendBroadcast(
                new Intent(ConfigDownloadService.DOWNLOAD_FLYOUT_MENU_CONFIG).putExtra("json", "{\"menu\":1}"));
        LocalBroadcastManager.getInstance(a).sendBroadcast(
                new Intent(ConfigDownloadService.DOWNLOAD_INSTRUCTION_MODULE_CONFIG).putExtra("json", "{\"steps\":2}"));
        // The JSON of both local broadcasts is stored in AppConfigDataPrefs once settle lets their
        // receivers run on the main looper.
        TestHost.settle();
        assertEquals(1, AppConfigDataPrefs.getInstance(a).getFlyoutMenuConfigJO().getInt("menu"));
        assertEquals(2, AppConfigDataPrefs.getInstance(a).getInstructionModuleConfigJO().getInt("steps"));
    }
}
