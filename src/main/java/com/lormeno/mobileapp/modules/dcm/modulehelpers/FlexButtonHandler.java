/*
 * Builds the response to taps on configured components. processClick reads the tapped component's
 * config action and ignores every type except "link". It then hands a URL to
 * ModuleUtilities.launchWebview. The URL comes either from the action itself or, in DCM modules,
 * from a column of the data row named by guid, read through FlexModuleDataTable for the mboId
 * given at construction.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.content.ContentValues;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonActionData;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.ui.components.ComponentInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

/**
 * Performs the action a tapped button's config gives it.
 */
public class FlexButtonHandler {

    /**
     * Compared with the action's type; any other type, or no action, makes processClick return
     * without effect.
     */
    public static final String ACTION_LINK = "link";

    private SmartModuleActivity mSmartActivity;
    private String mMboId;

    public FlexButtonHandler(SmartModuleActivity activity, String mboId) {
        mSmartActivity = activity;
        mMboId = mboId;
    }

    /**
     * A "link" action opens its url, or else the value of its field in the row of guid, in the
     * web view screen.
     */
    public void processClick(ComponentInterface component, List<View> smartLayoutList, String guid, boolean isDCM) {
        ConfigJsonBaseData configData = component.getConfigData();
        // A component built without config, or a config without an action, yields null here and
        // ends the click at the next check.
        ConfigJsonActionData action = configData != null ? configData.mAction : null;
        DebugLog.d("action=" + (action != null ? action.mType : null), "guid=" + guid, "isDCM=" + isDCM);
        if (action == null || !ACTION_LINK.equals(action.mType)) {
            return;
        }

        String url = action.mUrl;
        // The row lookup runs only when the action gives no valid url but names a field, the
        // module is DCM and a guid is known. For example, with no url and field "website", the url
        // becomes that row's "website" value.
        if (!AppUtility.isValidString(url) && AppUtility.isValidString(action.mField) && isDCM && guid != null) {
            ContentValues row = new FlexModuleDataTable(mSmartActivity, mMboId).getRowByGuid(guid);
            // A missing row or column leaves url null, so nothing is launched.
            url = row != null ? row.getAsString(action.mField) : null;
        }
        if (AppUtility.isValidString(url)) {
            ModuleUtilities.launchWebview(mSmartActivity, url);
        }
    }

    public interface OnMenuItemListener {
    }
}
