/*
 * Builds the detail screen for one data row. Each onCreateView takes the detail view config and
 * DCM flag from the module config, and it attaches the header and footer layouts. It reloads the
 * row from FlexModuleDataTable only when a data reset is pending. It then builds a fresh layout
 * from the config, fills it with the row's values, routes its button taps back to this fragment,
 * and places it in the scroll area.
 */
package com.lormeno.mobileapp.modules.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Shows the row of mSelectedItemGuid through the module's detail view config, between its header
 * and footer.
 */
public class DetailViewFragment extends DetailViewFragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getConfigJsonViewData();
        initializeHeaderFooter();

        // Without a pending reset, the values loaded earlier are reused, so recreating the view
        // does not read the table again.
        if (mNeedsDataReset && mSelectedItemGuid != null) {
            mDetailViewContentValues = new FlexModuleDataTable(mSmartActivity, mSelectedMboId).getRowByGuid(mSelectedItemGuid);
            mNeedsDataReset = false;
        }
        DebugLog.d("guid=" + mSelectedItemGuid, mDetailViewContentValues);

        // Built again with each view: the old layout still belongs to the destroyed view.
        mDetailViewLayout = null;
        // No row means no layout is built, and the scroll area stays empty.
        if (mDetailViewContentValues != null) {
            mDetailViewLayout = DCMHeaderFooter.buildView(mSmartActivity, mSelectedMboId, mViewConfigData, true);
        }
        // buildView can still give null, so the layout is filled and attached only when it exists.
        if (mDetailViewLayout != null) {
            // Passing true clears components whose field is missing from the row, so no stale
            // values remain.
            mDetailViewLayout.setContentValues(mDetailViewContentValues, true);
            mDetailViewLayout.setOnComponentClickListener(this);
            ((ViewGroup) mDetailViewContainer.findViewById(R.id.detail_scroll)).addView(mDetailViewLayout.getView());
        }
        checkForSharableFields();
        return mDetailViewContainer;
    }

    @Override
    protected void getConfigJsonViewData() {
        if (mConfigJsonData != null && mConfigJsonData.views != null) {
            mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
            // The module counts as DCM whenever its config has DCM options, and this flag is set
            // only when the config has views.
            mIsDCM = mConfigJsonData.dcmOptions != null;
        }
    }

    @Override
    protected void initializeHeaderFooter() {
        addToFrame(R.id.detail_header, mHeaderFooter.getHeaderViewLayout());
        addToFrame(R.id.detail_footer, mHeaderFooter.getFooterViewLayout());
    }

    /**
     * A header or footer that is absent is skipped, and its frame stays empty.
     */
    private void addToFrame(int frameId, ViewInterface layout) {
        if (layout != null) {
            ((ViewGroup) mDetailViewContainer.findViewById(frameId)).addView(layout.getView());
        }
    }
}
