/*
 * Builds the pages of a ViewPager from a list of ContentValues rows, one page per row, and turns a
 * tap on a page into either a webview launch or a module launch. Each page is a RelativeLayout
 * holding a themed view from ViewFactory, sized as fractions of the usable screen, with an empty
 * full-size overlay added on top that receives the taps. The overlay carries a Bundle with the
 * row's guid and, for YouTube modules, the row's video column. On a tap the adapter either opens
 * the video or starts a ModuleLoader with itself as listener. The guid of the tapped row is kept
 * in a field until the loader completes, then passed to the launched fragment as an argument.
 */
package com.lormeno.mobileapp.components.carousel.adapter;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class PagerViewAdapter extends PagerAdapter implements View.OnClickListener, OnModuleLoaderStateChange {
	
	/**
	 * Row column read only for YouTube modules; its value travels in the overlay Bundle under
	 * KEY_YOUTUBE_URI and is handed to launchWebview as the video id.
	 */
	private static final String COL_YOUTUBE_VIDEO = "col6";
	
	private static final String KEY_YOUTUBE_URI = "key_youtube_uri";
	private static final String KEY_LIST_ITEM_BUNDLE_GUID = "key_item_guid";

	protected ArrayList<ContentValues> mContentValuesAL;
	protected ConfigJsonDCMData mConfigJsonData;
	protected String mModuleType, mModuleId, mMboId;
	protected double mWidth, mHeight;
	
	/**
	 * Guid of the most recently tapped row, written in onClick and read in onModuleLoaderComplete;
	 * null until a row is tapped, and a second tap before the loader finishes overwrites it.
	 */
	protected String mGuid = null;

	/**
	 * Shared by every overlay; created on the first instantiateItem call and reused afterwards.
	 */
	protected ViewGroup.LayoutParams mLayoutParams;	
	protected SmartModuleActivity mSmartActivity;

	/**
	 * Chooses the guid column name: "GUID" when true, "guid" otherwise.
	 */
	protected boolean mIsDCM = false;

	/**
	 * Both configJsonData and contentValuesAL must be non-null or a NullPointerException is
	 * thrown; the remaining arguments are stored unchecked.
	 */
	public PagerViewAdapter(ConfigJsonDCMData configJsonData, ArrayList<ContentValues> contentValuesAL, String moduleId, String moduleType, String mboId,
							SmartModuleActivity activity, double width, double height, boolean isDCM)	{
		if(DebugLog.isInDebugMode()) DebugLog.v("+++", "PagerViewAdapter()", configJsonData, contentValuesAL, moduleId, activity, width, height, "---");

		if(configJsonData != null && contentValuesAL != null) {
			mConfigJsonData = configJsonData;
			mContentValuesAL = contentValuesAL;
			mModuleId = moduleId;
			mModuleType = moduleType;
			mMboId = mboId;
			mSmartActivity = activity;
			mWidth = width;
			mHeight = height;
			mIsDCM = isDCM;
		}
		else {
			throw new NullPointerException("Please provide configJsonData and contentValues");
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by the RelativeLayout that instantiateItem returns, so the key
		// object and the page view are the same object.
		return view.equals(object);
	}
	
	@Override
	public int	getCount()	{
		return mContentValuesAL != null ? mContentValuesAL.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the RelativeLayout returned by instantiateItem for this position.
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(DebugLog.isInDebugMode()) DebugLog.v("+++", "instantiateItem()", 
				container, position, mModuleId, mConfigJsonData.views.mCarouselViewConfigData, mContentValuesAL, "---");
		
		RelativeLayout relativeLayout = new RelativeLayout(mSmartActivity);
		// Pixel size is the usable screen size times the fraction passed in and then truncated,
		// e.g. a width fraction of 0.5 on a usable width of 1080 gives 540; the background colour
		// comes from the carousel theme's colorBg.
		ViewInterface view = ViewFactory.getView(mSmartActivity, mMboId, mConfigJsonData.views.mCarouselViewConfigData.mTheme, 
				mConfigJsonData.views.mCarouselViewConfigData.mChildDataArr, (int)(AppConstants.USABLE_WIDTH * mWidth), 
				(int)(AppConstants.USABLE_HEIGHT * mHeight), new ColorDrawable(ColorUtils.parseMCDColor(mConfigJsonData.views.mCarouselViewConfigData.mTheme.colorBg)), false);
		ContentValues rowValues = mContentValuesAL.get(position);
		// When ViewFactory returns null the page still gets its overlay and click data, so it is
		// tappable but shows no content.
		if(view != null) {
			view.setContentValues(rowValues, true);
			view.setDefaultValues(null);
			view.setTag("SmartLayoutView");
			relativeLayout.addView(view.getView());
		}
		
		// Added after the content view, so it lies above it and catches taps anywhere on the page.
		RelativeLayout rowOverlay = new RelativeLayout(mSmartActivity);
		if(mLayoutParams == null) mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rowOverlay.setLayoutParams(mLayoutParams);
		rowOverlay.setOnClickListener(this);
		relativeLayout.addView(rowOverlay);
		
		String guid;
		// getAsString returns null when the column is absent, in which case a null guid is stored
		// and later passed on.
		if (mIsDCM) {
			guid = rowValues.getAsString("GUID");
		} else {
			guid = rowValues.getAsString("guid");
		}
		
		Bundle dataBundle = new Bundle();
		dataBundle.putString(KEY_LIST_ITEM_BUNDLE_GUID, guid);

		if("YouTube".equals(mModuleType)) {
			dataBundle.putString(KEY_YOUTUBE_URI, rowValues.getAsString(COL_YOUTUBE_VIDEO));
		}
		
		rowOverlay.setTag(dataBundle);
		
		// PagerAdapter requires instantiateItem to add the page to the container itself.
		container.addView(relativeLayout);
		
		return relativeLayout;
	}

	@Override
	public void onClick(View v) {
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "startModule()", v,"---");

		Bundle viewBundle = (Bundle) v.getTag();

		if(viewBundle != null) {
			mGuid = viewBundle.getString(KEY_LIST_ITEM_BUNDLE_GUID);

			if("YouTube".equals(mModuleType)) {
				String videoID = viewBundle.getString(KEY_YOUTUBE_URI);
				ModuleUtilities.launchWebview(mSmartActivity, videoID);
			} else {
				// A new loader is made for every tap and always loads mModuleId; its result
				// arrives in onModuleLoaderComplete or onModuleLoaderError.
				ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
				moduleLoader.setStateChangeListener(this);
				moduleLoader.start(mModuleId, true);
			}
		}
	}
	
	@Override
	public void onModuleLoaderStart() {
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onModuleLoaderStart()", "---");
	}

	@Override
	public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onModuleConfigDataReady()", moduleConfigData, "---");
	}

	@Override
	public void onModuleContentTableReady(){
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onModuleContentTableReady()", "---");
	}

	@Override
	public void onModuleLoaderComplete(Fragment moduleContainer) {
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onModuleConfigDataReady()", moduleContainer, "---");

		Bundle args = new Bundle();
		args.putString("key_guid", mGuid);

		if("UserSelectedItemList".equals(mModuleType)) {
			args.putString("key_shown_fragment_type", "usil_show_details");
		}

		moduleContainer.setArguments(args);

		mSmartActivity.setCurrentModule(null);
		mSmartActivity.launchModuleContainer(moduleContainer, true);
	}

	@Override
	public void onModuleLoaderError(String errorMsg){
		if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onModuleLoaderError()", errorMsg, "---");
		// A failed load only shows a short toast; nothing is retried.
		Toast.makeText(mSmartActivity, R.string.module_loader_error, Toast.LENGTH_SHORT).show();
	}
}
