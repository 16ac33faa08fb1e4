/*
 * Unit tests of UI components built on a SmartApplicationImpl activity, each configured from a
 * JSON object through setConfigData. They check the order in which a button picks its text:
 * displayText, then placeholderText, then label. They check the button's darker colour while
 * pressed and its disabled overlay. They check that a web view component passes link taps to its
 * listener, or starts WebViewActivity when it has none. They also check the HTML wrapper built
 * from text colour, bold and alignment settings.
 */
package com.lormeno.mobileapp.ui.components;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestHost;
import com.lormeno.mobileapp.activities.WebViewActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private SmartApplicationImpl mActivity;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        // The activity is only built with get(), without setup, so it serves as a context whose
        // lifecycle has not run.
        mActivity = Robolectric.buildActivity(SmartApplicationImpl.class).get();
    }

    private <T extends Component> T make(T c, String json) throws Exception {
        // Config strings use unquoted keys and values, which org.json accepts. Every test passes 1
        // as the second argument.
        c.setConfigData(new ConfigJsonBaseData(new JSONObject(json), false), 1);
        return c;
    }

    private ButtonComponent button(String json) throws Exception {
        return make(new ButtonComponent(mActivity, 0, 0, 9, 9), json);
    }

    private static int bg(TextComponent b) {
        // Reads the shown colour from the image view's drawable, which must be a ColorDrawable.
        return ((ColorDrawable) b.mImageView.getDrawable()).getColor();
    }

    private static void touch(Component b, int action) {
        // Touches at (5,5), inside the 9x9 component.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    @Test
    public void buttonLabelFallsBackToPlaceholderThenLabel() throws Exception {
        // displayText wins over placeholderText, which wins over label.
        assertEquals("D", button("{displayText:D,placeholderText:P,label:L}").getText());
        assertEquals("P", button("{placeholderText:P,label:L}").getText());
        assertEquals("L", button("{label:L}").getText());
    }

    @Test
    public void buttonShadesWhilePressedAndTakesNoClicksWhenDisabled() throws Exception {
        ButtonComponent b = button("{label:Go,bgColor:'#C08040'}");
        assertTrue(b.isEnabled());
        touch(b, MotionEvent.ACTION_DOWN);
        // While pressed, 0xC08040 shows as 0x906030, so each channel is three quarters of its
        // value. For example, 0xC0=192 becomes 144=0x90, 0x80=128 becomes 96=0x60 and 0x40=64
        // becomes 48=0x30.
        assertEquals(0xFF906030, bg(b));
        touch(b, MotionEvent.ACTION_UP);
        assertEquals(0xFFC08040, bg(b));

        int[] clicks = {0};
        b.setOnClickListener(v -> clicks[0]++);
        b.setEnabled(false);
        // When disabled, performClick returns false and the overlay shows BUTTON_DISABLED_COLOR.
        assertFalse(b.performClick());
        assertEquals(ButtonComponent.BUTTON_DISABLED_COLOR, ((ColorDrawable) b.mOverlayView.getBackground()).getColor());
        // A press while disabled leaves the colour unshaded.
        touch(b, MotionEvent.ACTION_DOWN);
        assertEquals(0xFFC08040, bg(b));
        b.setEnabled(true);
        assertTrue(b.performClick());
        // Only the click made after re-enabling was counted.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void webViewLinkGoesToListenerElseToWebViewScreen() throws Exception {
        WebViewComponent w = make(new WebViewComponent(mActivity, 0, 0, 9, 9), "{}");
        WebView web = w.mWebView;
        String[] got = {null};
        w.setWebViewListener(url -> got[0] = url);
        var client = shadowOf(web).getWebViewClient();
        // With a listener set, the client takes the URL, returns true, and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://x/1"));
        assertEquals("http://x/1", got[0]);
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // Without a listener, the URL goes to WebViewActivity under key_url.
        w.setWebViewListener(null);
        client.shouldOverrideUrlLoading(web, "http://x/2");
        var started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://x/2", started.getStringExtra("key_url"));
    }

    @Test
    public void webViewStylesTextFromItsConfig() throws Exception {
        WebViewComponent w = make(new WebViewComponent(mActivity, 0, 0, 9, 9),
                "{textColor:'#80FF8800',bold:true,alignment:right}");
        w.loadData("Hi", "text/html", "UTF-8");
        // The alpha 80 is dropped from #80FF8800, leaving #FF8800. Bold wraps the text in b tags,
        // and right alignment goes into the body style.
        assertEquals("<body style=\"display: vertical-align: middle; text-align: right\"><b><font color='#FF8800'>Hi</font></b></body>",
                shadowOf(w.mWebView).getLastLoadData().data);
    }
}
