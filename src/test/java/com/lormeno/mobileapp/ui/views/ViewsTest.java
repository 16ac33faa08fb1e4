/*
 * Builds views through ViewFactory on a Robolectric activity and checks the resulting child
 * layout. One test renders a themed row from the bundled config_101.json. The other checks that
 * web children stay hidden until every one has reported its rendered height, and that the views
 * below then move down by the total growth above them.
 */
package com.lormeno.mobileapp.ui.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.ui.components.Component;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Runs before each test, so state left in TestHost statics by an earlier test cannot change
     * the next one.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
    }

    /**
     * Reads child i's top margin. The cast requires the child's params to be
     * RelativeLayout.LayoutParams.
     */
    private static int top(BaseAbstractView view, int i) {
        return ((RelativeLayout.LayoutParams) view.getChildAt(i).getLayoutParams()).topMargin;
    }

    @Test
    public void viewShowsRowOnThemeBackground() throws Exception {
        // The activity is built but not created, so only its context is used.
        SmartApplicationImpl activity = Robolectric.buildActivity(SmartApplicationImpl.class).get();
        ConfigJsonGeneralViewData carousel = new ConfigJsonDCMData(new JSONObject(
                TestHost.read("src/main/assets/standalone/config_101.json")), false).views.mCarouselViewConfigData;
        // Asks for a 360 by 384 view built from the carousel's theme and child configs.
        ViewInterface v = ViewFactory.getView(activity, "101", carousel.mTheme, carousel.mChildDataArr, 360, 384, null, false);
        ContentValues row = new ContentValues();
        row.put("title", "T");
        // The row is applied before any child is inspected; child 0 only shows "T" after this
        // call.
        v.setContentValues(row, true);
        BaseAbstractView view = (BaseAbstractView) v.getView();
        assertEquals(0xFFFFF4E0, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals("T", ((Component) view.getChildAt(0)).getText());
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getChildAt(1).getLayoutParams();
        // The second child's left margin, top margin, width and height come from its config entry.
        assertArrayEquals(new int[] {10, 55, 340, 100}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
        // Only fields the view actually binds count as shareable: "title" does, "summary" does
        // not.
        assertTrue(v.containsShareableFields(new String[] {"title"}));
        assertFalse(v.containsShareableFields(new String[] {"summary"}));
    }

    /**
     * Each web child is a ViewGroup whose first child is the WebView itself.
     */
    private static WebView web(BaseAbstractView view, int i) {
        return (WebView) ((ViewGroup) view.getChildAt(i)).getChildAt(0);
    }

    /**
     * Simulates a WebView finishing its render: it measures at an exact height, then fires
     * pre-draw so the view reads that height.
     */
    private static void report(BaseAbstractView view, int i, int height) {
        web(view, i).measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        web(view, i).getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void webViewsHiddenUntilAllReportThenViewsBelowShiftByGrowth() throws Exception {
        // Layout: web a from y=100 to 200, text at 250, web b from y=300 to 400, button at 450.
        JSONArray a = new JSONArray("[{type:webview,field:a,tag:a,y:100,height:100},{type:text,field:t,y:250},"
                + "{type:webview,field:b,y:300,height:100},{type:button,label:Go,y:450}]");
        ConfigJsonBaseData[] children = new ConfigJsonBaseData[a.length()];
        for (int i = 0; i < children.length; i++)
            children[i] = new ConfigJsonBaseData(a.getJSONObject(i), false);
        BaseAbstractView view = (BaseAbstractView) ViewFactory.getView(
                Robolectric.buildActivity(SmartApplicationImpl.class).get(), "101", null, children, 720, 1280, null, true);
        ContentValues row = new ContentValues();
        row.put("a", "A");
        row.put("b", "http://h/b");
        view.setContentValues(row, true);
        // Before any height is reported, pre-draw returns false, which cancels drawing of the
        // hidden web content.
        assertFalse(web(view, 0).getViewTreeObserver().dispatchOnPreDraw());
        // Field a holds plain text, so it is loaded as wrapped HTML data. Field b holds a URL, so
        // it is loaded directly.
        assertTrue(shadowOf(web(view, 0)).getLastLoadData().data.contains(">A</font>"));
        assertEquals("http://h/b", shadowOf(web(view, 2)).getLastLoadedUrl());
        view.measure(0, 0);
        view.layout(0, 0, 720, 1280);

        // Only a has reported, so nothing moves yet and a stays invisible.
        report(view, 0, 160);
        assertEquals(View.INVISIBLE, view.getChildAt(0).getVisibility());
        assertEquals(250, top(view, 1));
        report(view, 2, 140);
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
        // Web a grew 60, so the text moves from 250 to 310 and b from 300 to 360. The button moves
        // by both growths, 60 + 40, from 450 to 550.
        assertArrayEquals(new int[] {100, 310, 360, 550}, new int[] {top(view, 0), top(view, 1), top(view, 2), top(view, 3)});
    }
}
