/*
 * Abstract base for detail-screen fragments. onCreateView inflates the detail container and builds
 * a DCMHeaderFooter from the selected mboId and module config, with this fragment as its listener.
 * Subclasses fill mDetailViewLayout and implement getConfigJsonViewData and
 * initializeHeaderFooter. A click on a component is handed to mButtonClickHandler together with
 * the root views of the detail, header and footer layouts, whichever exist. onDestroyView sets
 * mNeedsDataReset again.
 */
package com.lormeno.mobileapp.modules.views;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.components.ComponentInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for detail view fragments.
 * Includes all the shared variables and code.
 */
public abstract class DetailViewFragmentBase extends ModuleViewBase implements View.OnClickListener, FlexButtonHandler.OnMenuItemListener {

	/**
	 * Root view inflated in onCreateView and returned to the fragment framework as this fragment's
	 * view.
	 */
	protected RelativeLayout mDetailViewContainer;
	protected ContentValues mDetailViewContentValues;
	/**
	 * Starts true and is set back to true in onDestroyView, so each new view begins flagged for a
	 * reset.
	 */
	protected boolean mNeedsDataReset = true;
	/**
	 * Passed through unchanged as the last argument of processClick.
	 */
	protected boolean mIsDCM = false;

	protected DCMHeaderFooter mHeaderFooter;

	/**
	 * Stays null until a subclass sets it, which is why onClick and checkForSharableFields test it
	 * first.
	 */
	protected ViewInterface mDetailViewLayout;
	
	protected ConfigJsonGeneralViewData mViewConfigData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onCreate()", "savedInstanceState=" + savedInstanceState, "---");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
		}

		mDetailViewContainer = (RelativeLayout) inflater.inflate(R.layout.layout_detail_view, null, false);

		// Created again each time the view is built, using the selected mboId and module config
		// held by ModuleViewBase.
		mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mModuleConfigJO, this);
		
		return mDetailViewContainer;
	}

	@Override
	public void onDestroyView() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onDestroyView()", "---");
		}
		mNeedsDataReset = true;
		super.onDestroyView();
	}

	protected abstract void getConfigJsonViewData();
	
	protected abstract void initializeHeaderFooter();

	protected void checkForSharableFields(){
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "checkForSharableFields()", "---");
		}
		
		if( mSmartActivity != null && 
				mDetailViewLayout != null && mConfigJsonData != null ){
			// Tells the activity whether the detail layout holds any of the configured sharable
			// fields, then rebuilds the options menu so the share action can follow that flag.
			mSmartActivity.setShareableOnDetailView(mDetailViewLayout.containsShareableFields(mConfigJsonData.sharableFields));
			mSmartActivity.supportInvalidateOptionsMenu();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onClick()", v, "---");
		}
		
		// Only views that are components get processed; clicks on any other view are ignored.
		if (v instanceof ComponentInterface) {
			ComponentInterface componentClicked = (ComponentInterface)v;
			List<View> smartLayoutList = new ArrayList<View>();
			
			// check for null -- the detail layout may not be set up yet
			if (mDetailViewLayout != null) {
				smartLayoutList.add(mDetailViewLayout.getView());
			}

			// Relies on onCreateView having already created mHeaderFooter.
			ViewInterface headerViewLayout = mHeaderFooter.getHeaderViewLayout();
			ViewInterface footerViewLayout = mHeaderFooter.getFooterViewLayout();

			if (headerViewLayout != null)
				smartLayoutList.add(headerViewLayout.getView());

			if (footerViewLayout != null)
				smartLayoutList.add(footerViewLayout.getView());

			// The list holds detail, then header, then footer, skipping any missing layout, so it
			// can be empty.
			mButtonClickHandler.processClick(componentClicked, smartLayoutList, mSelectedItemGuid, mIsDCM);
		}
	}
}
