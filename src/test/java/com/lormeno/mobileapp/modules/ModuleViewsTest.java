/*
 * UI tests of module views in the app that TestHost starts, with a carousel shown in its module
 * container. Helpers find the fragment in that container, lay out the carousel pager at 720 by
 * 1280, tap the last child of the first page, and collect the text of every TextView under a view.
 * Tests check that there is one carousel page per row with a set background colour. They check
 * that a tap opens a detail fragment with one options menu item and that back returns to the
 * carousel. They check that the detail button and a video page both start WebViewActivity with a
 * page URL, and that the web overlay loads its URL.
 */
package com.lormeno.mobileapp.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.activities.WebViewActivity;
import com.lormeno.mobileapp.modules.views.WebViewOverlayFragment;
import com.lormeno.mobileapp.ui.components.ButtonComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ModuleViewsTest {

    private SmartApplicationImpl mApp;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        mApp = TestHost.startApp();
    }

    /**
     * Current fragment in the module container, which changes as tests tap and go back.
     */
    private Fragment shown() {
        return mApp.getSupportFragmentManager().findFragmentById(R.id.module_container);
    }

    private View find(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private ViewPager pager() {
        ViewPager pager = (ViewPager) find(shown(), R.id.module_carousel_pager);
        // Measuring and laying out at an exact 720x1280 makes the pager build its page views,
        // which getChildAt(0) relies on.
        pager.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 1280);
        return pager;
    }

    private void tapFirstPage() throws Exception {
        ViewGroup page = (ViewGroup) pager().getChildAt(0);
        // Clicks the page's last child, then settles so the resulting fragment change has taken
        // place.
        page.getChildAt(page.getChildCount() - 1).performClick();
        TestHost.settle();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        // Walks the tree depth-first, adding each parent before its children. A view that is not a
        // ViewGroup adds only itself.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /**
     * Takes the next started activity intent, checks that it targets WebViewActivity, and returns
     * its URL extra. Taking the intent consumes it, so a later call sees the next one.
     */
    private String startedUrl() {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(ModuleUtilities.KEY_URL);
    }

    @Test
    public void carouselShowsOnePagePerRow() {
        ViewPager pager = pager();
        // The adapter has three pages, one per content row.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(pager.getChildAt(0)).contains("Winter breakfast"));
        View page = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // The first child of page 0 has the opaque background 0xFFFFF4E0.
        assertEquals(0xFFFFF4E0, ((ColorDrawable) page.getBackground()).getColor());
    }

    @Test
    public void tapShowsDetailSharableBackReturns() throws Exception {
        tapFirstPage();
        // The detail fragment receives the tapped row's GUID, g-1, under key_guid.
        assertEquals("g-1", shown().getArguments().getString("key_guid"));
        List<String> texts = texts(shown().getView());
        assertTrue(texts.contains("Winter breakfast"));
        assertTrue(texts.contains("Featured"));
        RoboMenu menu = new RoboMenu(mApp);
        mApp.onCreateOptionsMenu(menu);
        // While the detail is shown, the activity creates exactly one options menu item.
        assertEquals(1, menu.size());

        // Back pops the detail, and the carousel pager can be found again in the container.
        mApp.onBackPressed();
        assertNotNull(find(shown(), R.id.module_carousel_pager));
    }

    @Test
    public void detailButtonOpensRowLink() throws Exception {
        tapFirstPage();
        List<View> views = new ArrayList<>();
        collect(shown().getView(), views);
        for (View v : views) {
            // Clicks every ButtonComponent in the detail, which must start WebViewActivity with
            // the row's page URL.
            if (v instanceof ButtonComponent) v.performClick();
        }
        assertEquals("http://127.0.0.1:18080/pages/breakfast.html", startedUrl());
    }

    @Test
    public void youTubePageOpensWebViewScreen() throws Exception {
        // Loads module m2 first, whose first page is a video page.
        mApp.loadModule("m2");
        TestHost.settle();
        tapFirstPage();
        String url = "http://127.0.0.1:18080/pages/video-bread.html";
        assertEquals(url, startedUrl());
        // An activity built with that intent, then set up, loads the URL into its web_view.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(mApp, WebViewActivity.class).putExtra(ModuleUtilities.KEY_URL, url)).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void overlayShowsPageOverModule() {
        String url = "http://127.0.0.1:18080/gimbal/terms.html";
        ModuleUtilities.launchWebviewOverlay(mApp, url, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is found by WebViewOverlayFragment.TAG once the main looper has idled.
        Fragment overlay = mApp.getSupportFragmentManager().findFragmentByTag(WebViewOverlayFragment.TAG);
        assertTrue(overlay.isVisible());
        assertEquals(url, shadowOf((WebView) find(overlay, R.id.web_view)).getLastLoadedUrl());
    }
}
