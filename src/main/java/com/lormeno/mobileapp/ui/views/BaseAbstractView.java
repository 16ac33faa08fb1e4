package com.lormeno.mobileapp.ui.views;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.ui.components.ButtonComponent;
import com.lormeno.mobileapp.ui.components.Component;
import com.lormeno.mobileapp.ui.components.WebViewComponent;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Arrays;

/**
 * The view of a view config: its components are placed at their config's position, scaled to the
 * view's width. Web view components stay hidden until the WebViewsLayoutListener has moved the
 * components below them by their growth.
 */
public class BaseAbstractView extends RelativeLayout implements ViewInterface {

    private final WebViewsLayoutListener mWebViewsLayoutListener;
    private final double mScale;

    /**
     * @param wrapHeight true to let the view grow with its content, height being its minimum.
     */
    public BaseAbstractView(Context context, int width, int height, double scale, Drawable background, boolean wrapHeight) {
        super(context);
        mScale = scale;
        mWebViewsLayoutListener = new WebViewsLayoutListener(this);
        setLayoutParams(new ViewGroup.LayoutParams(width, wrapHeight ? LayoutParams.WRAP_CONTENT : height));
        setMinimumHeight(wrapHeight ? height : 0);
        setBackground(background);
    }

    /**
     * Places the component at the scaled position and size of its config.
     */
    public void addComponent(Component component, ConfigJsonBaseData data) {
        DebugLog.method(3, data.mType, data.mField, data.mTag);
        component.setTag(data.mTag);
        component.setConfigData(data, mScale);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = scale(data.mPosX);
        params.topMargin = scale(data.mPosY);
        addView(component, params);
        component.setComponentWidth(scale(data.mWidth));

        int height = scale(data.mHeight);
        if (component instanceof WebViewComponent) {
            // A web view grows with its page; the views below are moved when it reports its height.
            if (!AppUtility.isValidString(data.mTag))
                component.setTag("webview_" + indexOfChild(component));
            component.setMinimumHeight(height);
            component.setComponentHeight(LayoutParams.WRAP_CONTENT);
            mWebViewsLayoutListener.registerView(component);
            ((WebViewComponent) component).setupLayoutListener(mWebViewsLayoutListener, height);
        } else {
            component.setComponentHeight(height);
        }
        if (component instanceof ButtonComponent)
            component.setEnabled(true);
    }

    int scale(int value) {
        return (int) Math.round(value * mScale);
    }

    @Override
    public void setContentValues(ContentValues values, boolean clearMissing) {
        for (int i = 0; i < getChildCount(); i++) {
            Component component = getFieldComponent(i);
            String value = (component == null || values == null) ? null : values.getAsString(component.getConfigData().mField);
            if (value != null)
                showValue(component, value);
            else if (component != null && clearMissing)
                component.clear();
        }
    }

    @Override
    public void setDefaultValues(ContentValues values) {
        if (values == null)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            Component component = getFieldComponent(i);
            if (component != null && !AppUtility.isValidString(component.getData())) {
                String value = values.getAsString(component.getConfigData().mField);
                if (value != null)
                    showValue(component, value);
            }
        }
    }

    private void showValue(Component component, String value) {
        // A web view loads a link, any other value is shown as styled text.
        if (component instanceof WebViewComponent && !URLUtil.isNetworkUrl(value))
            ((WebViewComponent) component).loadData(value, "text/html; charset=utf-8", "UTF-8");
        else
            component.setContentValue(value);
    }

    /**
     * @return the child at the index when it is a component that shows a content field, else null.
     */
    private Component getFieldComponent(int index) {
        View child = getChildAt(index);
        if (child instanceof Component) {
            ConfigJsonBaseData data = ((Component) child).getConfigData();
            if (data != null && AppUtility.isValidString(data.mField))
                return (Component) child;
        }
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean containsShareableFields(String[] sharableFields) {
        if (sharableFields == null)
            return false;
        for (int i = 0; i < getChildCount(); i++) {
            Component component = getFieldComponent(i);
            if (component != null && AppUtility.isValidString(component.getData())
                    && Arrays.asList(sharableFields).contains(component.getConfigData().mField))
                return true;
        }
        return false;
    }

    @Override
    public void setOnComponentClickListener(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ButtonComponent)
                getChildAt(i).setOnClickListener(listener);
        }
    }
}
