package com.lormeno.mobileapp.modules.dcm.components;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.views.DetailViewFragmentBase;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;

import org.json.JSONObject;

/**
 * The header and footer of a DCM detail view, built from the module config's "header" and
 * "footer" views; their component clicks go to the detail fragment.
 */
public class DCMHeaderFooter {

    private ViewInterface mHeaderViewLayout;
    private ViewInterface mFooterViewLayout;

    public DCMHeaderFooter(SmartModuleActivity activity, String mboId, JSONObject moduleConfigJO,
                           DetailViewFragmentBase detailFragment) {
        if (moduleConfigJO != null) {
            ConfigJsonDCMData configData = new ConfigJsonDCMData(moduleConfigJO, false);
            if (configData.views != null) {
                mHeaderViewLayout = buildView(activity, mboId, configData.views.mHeaderViewConfigData, false);
                mFooterViewLayout = buildView(activity, mboId, configData.views.mFooterViewConfigData, false);
            }
        }
        for (ViewInterface layout : new ViewInterface[]{mHeaderViewLayout, mFooterViewLayout}) {
            if (layout != null) {
                layout.setOnComponentClickListener(detailFragment);
            }
        }
    }

    /**
     * The layout of one view config, sized by its theme on the usable screen; null without a config.
     * With wrapHeight it grows with its content.
     */
    public static ViewInterface buildView(SmartModuleActivity activity, String mboId, ConfigJsonGeneralViewData viewData,
                                          boolean wrapHeight) {
        if (viewData == null || viewData.mTheme == null) {
            return null;
        }
        ConfigJsonThemeData theme = viewData.mTheme;
        return ViewFactory.getView(activity, mboId, theme, viewData.mChildDataArr,
                (int) (AppConstants.USABLE_WIDTH * theme.width), (int) (AppConstants.USABLE_HEIGHT * theme.height),
                null, wrapHeight);
    }

    public ViewInterface getHeaderViewLayout() {
        return mHeaderViewLayout;
    }

    public ViewInterface getFooterViewLayout() {
        return mFooterViewLayout;
    }
}
