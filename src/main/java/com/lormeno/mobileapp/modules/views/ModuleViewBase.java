/*
 * Sets up the shared state of the module fragments in onCreate. It reads the module id and the
 * selected row guid from the arguments, then loads that module's config JSON from
 * ModuleConfigJsonPrefs. It parses the JSON into ConfigJsonDCMData and builds the click handler
 * for the module, for subclasses to use.
 */
package com.lormeno.mobileapp.modules.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import org.json.JSONObject;

/**
 * Base of the module fragments: reads the module (key_mboId) and the selected row (key_guid)
 * from the arguments and the module's config from ModuleConfigJsonPrefs.
 */
public abstract class ModuleViewBase extends Fragment {

    public static final String KEY_MBO_ID = "key_mboId";
    /**
     * Declared next to the other keys, but onCreate does not read it.
     */
    public static final String KEY_MODULE_ID = "key_moduleId";
    public static final String KEY_GUID = "key_guid";

    protected SmartModuleActivity mSmartActivity;
    protected String mSelectedMboId;
    protected String mSelectedItemGuid;
    protected JSONObject mModuleConfigJO;
    protected ConfigJsonDCMData mConfigJsonData;
    protected FlexButtonHandler mButtonClickHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmartActivity = (SmartModuleActivity) getActivity();
        // Without arguments, the module id and the guid stay null.
        Bundle args = getArguments();
        if (args != null) {
            mSelectedMboId = args.getString(KEY_MBO_ID);
            mSelectedItemGuid = args.getString(KEY_GUID);
        }
        mModuleConfigJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mSelectedMboId);
        // mConfigJsonData stays null when nothing is stored for the module or the stored string is
        // not a JSON object, so subclasses must check it.
        if (mModuleConfigJO != null) {
            mConfigJsonData = new ConfigJsonDCMData(mModuleConfigJO, false);
        }
        // Built in every case, even when no config was found.
        mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId);
    }
}
