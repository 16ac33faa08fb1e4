package com.lormeno.mobileapp.ui.views;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.components.ButtonComponent;
import com.lormeno.mobileapp.ui.components.Component;
import com.lormeno.mobileapp.ui.components.TextComponent;
import com.lormeno.mobileapp.ui.components.WebViewComponent;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Builds the views of view configs.
 */
public final class ViewFactory {

    private ViewFactory() {
    }

    /**
     * Builds a view of the given size from the child configs; config positions and sizes are
     * scaled from AppConstants.USABLE_WIDTH to the width.
     *
     * @param background The view's background; null uses the theme's colour.
     * @param wrapHeight true to let the view grow with its content, height being its minimum.
     * @return the view, null when there are no child configs.
     */
    public static ViewInterface getView(SmartModuleActivity activity, String mboId, ConfigJsonThemeData theme,
            ConfigJsonBaseData[] childDataArr, int width, int height, Drawable background, boolean wrapHeight) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getView()", mboId, theme, childDataArr, width, height, wrapHeight, "---");

        if (childDataArr == null)
            return null;

        if (background == null && theme != null)
            background = new ColorDrawable(ColorUtils.parseMCDColor(theme.colorBg));

        double scale = (double) width / AppConstants.USABLE_WIDTH;
        BaseAbstractView view = new BaseAbstractView(activity, width, height, scale, background, wrapHeight);
        for (ConfigJsonBaseData data : childDataArr) {
            Component component = createComponent(activity, view, data);
            if (component != null)
                view.addComponent(component, data);
        }
        return view;
    }

    private static Component createComponent(SmartModuleActivity activity, BaseAbstractView view, ConfigJsonBaseData data) {
        int x = view.scale(data.mPosX);
        int y = view.scale(data.mPosY);
        int width = view.scale(data.mWidth);
        int height = view.scale(data.mHeight);

        if ("text".equals(data.mType))
            return new TextComponent(activity, x, y, width, height);
        if ("button".equals(data.mType))
            return new ButtonComponent(activity, x, y, width, height);
        if ("webview".equals(data.mType))
            return new WebViewComponent(activity, x, y, width, height);

        DebugLog.w("Unknown component type " + data.mType);
        return null;
    }
}
