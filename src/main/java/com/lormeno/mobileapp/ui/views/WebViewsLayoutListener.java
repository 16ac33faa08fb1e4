package com.lormeno.mobileapp.ui.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.ui.components.Component;
import com.lormeno.mobileapp.ui.components.ComponentInterface;
import com.lormeno.mobileapp.ui.components.WebViewComponent;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class is used to handle WebView height change while page loading all elements on the screen.
 *  While view is loading content thw webViews can be resized so layout can shift and content can flow improperly.
 *  This class registers all webViews and listens for their size changes.
 *  To see when each of webViews is loaded add them to this class.
 *  When all webViews loaded - reloding is starting.
 * */

public class WebViewsLayoutListener implements WebViewComponent.OnWebViewLayoutListener {

    private BaseAbstractView mContainerLayout;
    /**
     * Keyed by view tag. A null value means the WebView is registered but has not reported yet; a
     * non-null value holds its last reported height change.
     */
    private Map<String, WebViewProperties> mWebViewsData;

    public WebViewsLayoutListener(BaseAbstractView containerLayout) {
        mWebViewsData = new HashMap<>();
        this.mContainerLayout = containerLayout;
    }

    @Override
    public void onWebViewHeightChange(String baseViewTag, int defaultHeight, int deltaInHeight, double defaultBottomYPosition) {
        DebugLog.method(7, baseViewTag, defaultHeight, deltaInHeight, defaultBottomYPosition);
        WebViewProperties webViewProperties = new WebViewProperties(defaultHeight, deltaInHeight, defaultBottomYPosition);
        // This replaces any earlier report for the same tag. A tag that was never registered is
        // added here as already reported.
        mWebViewsData.put(baseViewTag, webViewProperties);

        // The relayout runs on every report made while no entry is null, so a later report from
        // any WebView runs it again.
        if (allWebViewsLoaded())
            resetLayout();
    }

    /**
     * Add this WebView element to mWebViewsData
     * */
    public void registerView(Component component) {
        String viewTag = (String) component.getTag();
        if (AppUtility.isValidString(viewTag)) {
            // The null placeholder holds the relayout until this view reports. Registering the
            // same tag again resets it to pending. A component without a valid tag is not tracked
            // and stays visible.
            mWebViewsData.put(viewTag, null);
            //make webView invisible till all screen components are loaded
            component.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *
     * @return true in case if all registered WebViews reported about their start loading (don't care if finish    ed or not)
     * */
    private boolean allWebViewsLoaded() {
        // An empty map yields true, but the caller has always just stored an entry, so the map is
        // never empty there.
        boolean result = true;
        for (Map.Entry<String, WebViewProperties> entry : mWebViewsData.entrySet()) {
            if (entry.getValue() == null) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void resetLayout() {
        //change each view positiion according to webViews default position
        int count = mContainerLayout.getChildCount();
        double currentViewTop;
        int shiftBy;

        for (int i = 0; i < count; i++) {
            View currentView = mContainerLayout.getChildAt(i);
            if (currentView instanceof ComponentInterface) {
                currentViewTop = ((ComponentInterface) currentView).getThemePositionY();
                // Views are shifted only by the WebViews whose default bottom lies above this
                // view's theme position.
                shiftBy = getVerticalShiftValue(currentViewTop);

                // The cast requires every ComponentInterface child to use
                // RelativeLayout.LayoutParams; any other type throws ClassCastException.
                RelativeLayout.LayoutParams currentViewLayout = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
                // The new top is the theme position plus the shift, and it is written as topMargin,
                // so a later relayout does not shift the view again.
                int newTop = (int) currentViewTop + shiftBy;

                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("currentView = ", currentView);
                    DebugLog.d("currentViewTop = ", currentViewTop);
                    DebugLog.d("shiftBy = ", shiftBy);
                    DebugLog.d("currentViewLayout = ", currentViewLayout);
                    DebugLog.d("newTop = ", newTop);
                }

                // A child without layout params keeps its position.
                if (currentViewLayout != null){
                    currentViewLayout.topMargin = newTop;
                    currentView.setLayoutParams(currentViewLayout);
                }
            }
        }
        layoutFinished();
    }

    /**
     * @return sum of height deltas of all WebViews lying above the given position
     * */
    private int getVerticalShiftValue(double positionY) {
        int shiftBy = 0;
        WebViewProperties webViewProperties;

        for (Map.Entry<String, WebViewProperties> entry : mWebViewsData.entrySet()) {

            webViewProperties = entry.getValue();
            // Strictly less-than, so a view starting exactly at a WebView's bottom is not shifted.
            // With bottoms 100 and 300, deltas 40 and 25, a view at 250 shifts by 40. Values are
            // non-null here only because this runs after allWebViewsLoaded().
            if (webViewProperties.defaultBottomYPosition < positionY) {
                shiftBy = shiftBy + webViewProperties.deltaInHeight;
            }
        }

        return shiftBy;
    }

    private void layoutFinished() {
        //make all WebViews visible
        int count = mContainerLayout.getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = mContainerLayout.getChildAt(i);
            // Only WebViewComponent children are made visible; other registered components stay
            // invisible.
            if (view instanceof WebViewComponent)
                view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * defaultHeight is stored but read only by toString().
     */
    private class WebViewProperties {

        public int defaultHeight;
        public int deltaInHeight;
        public double defaultBottomYPosition;

        public WebViewProperties(int defaultHeight, int deltaInHeight, double defaultBottomYPosition) {
            this.defaultHeight = defaultHeight;
            this.deltaInHeight = deltaInHeight;
            this.defaultBottomYPosition = defaultBottomYPosition;
        }

        @Override
        public String toString() {
            return "WebViewProperties{" +
                    "defaultBottomYPosition=" + defaultBottomYPosition +
                    ", defaultHeight=" + defaultHeight +
                    ", deltaInHeight=" + deltaInHeight +
                    '}';
        }
    }
}
