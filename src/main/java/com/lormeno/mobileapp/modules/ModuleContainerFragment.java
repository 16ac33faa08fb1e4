/*
 * Shows a module's stored content. newInstance packs the mboId and module id into the arguments.
 * onCreateView either defers to the parent's detail view when a row is selected, or builds a
 * ViewPager whose adapter gets every row of the module's flex data table and the carousel theme
 * size. setArguments merges into existing arguments, so a later bundle adds to the module keys
 * instead of dropping them.
 */
package com.lormeno.mobileapp.modules;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.carousel.adapter.PagerViewAdapter;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.modules.views.DetailViewFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * The fragment a ModuleLoader ends in: the module's carousel, one page per row, or the detail
 * view of one row when its arguments hold key_guid.
 */
public class ModuleContainerFragment extends DetailViewFragment {

    public static ModuleContainerFragment newInstance(String mboId, String moduleId) {
        Bundle args = new Bundle();
        args.putString(KEY_MBO_ID, mboId);
        args.putString(KEY_MODULE_ID, moduleId);
        ModuleContainerFragment fragment = new ModuleContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds args to the module's arguments instead of replacing them, so a caller that sets only
     * key_guid keeps the module.
     */
    @Override
    public void setArguments(Bundle args) {
        // Example: after newInstance the arguments hold the mbo and module ids. A bundle with only
        // key_guid adds that key and both ids stay; a key present in both takes the new value.
        Bundle merged = getArguments();
        if (merged == null || args == null) {
            super.setArguments(args);
        } else {
            merged.putAll(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A selected row skips the carousel and shows that row's detail view from the parent
        // class.
        if (mSelectedItemGuid != null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        ViewPager pager = (ViewPager) inflater.inflate(R.layout.layout_module_carousel, container, false);
        String moduleId = getArguments().getString(KEY_MODULE_ID);
        ConfigJsonModuleData moduleData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleConfigDataFromPrefsById(moduleId);
        ConfigJsonGeneralViewData carousel = mConfigJsonData != null && mConfigJsonData.views != null
                ? mConfigJsonData.views.mCarouselViewConfigData : null;
        // Rows come in rowid order, the order they were stored; a missing table gives an empty
        // list.
        ArrayList<ContentValues> rows = new FlexModuleDataTable(mSmartActivity, mSelectedMboId).getContentValues(null, null, null, null);
        DebugLog.d("moduleId=" + moduleId, "rows=" + (rows != null ? rows.size() : null));

        // Without module data or a carousel theme, the pager is returned with no adapter, so the
        // screen shows nothing instead of failing.
        if (moduleData != null && carousel != null && carousel.mTheme != null && rows != null) {
            pager.setAdapter(new PagerViewAdapter(mConfigJsonData, rows, moduleId, moduleData.dataType, mSelectedMboId,
                    mSmartActivity, carousel.mTheme.width, carousel.mTheme.height, mConfigJsonData.dcmOptions != null));
        }
        return pager;
    }
}
