/*
 * Shows a blocking opt-in page for Gimbal services and stores the user's answer in GimbalPrefs on
 * submit or cancel, then re-enables the tab bar and pops itself. The stored answer is applied
 * through GimbalSettingsFragment when the fragment is destroyed.
 */
package com.lormeno.mobileapp.views.optIn;

import android.os.Bundle;

import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;

/**
 * Sets up Opt In view (html) of T&C for gimbal
 */
public class GimbalOptInView extends OptInView
{
	public static final String GIMBAL_OPTIN_TAG = "gimbal_opt_in";
	
	/**
	 * Static, so it is shared by all instances; this class sets it to true when a link opens and
	 * does not clear it.
	 */
	public static boolean sShowingGimbalTermsConditions = false;

	/**
	 * Starts false, so destroying the view without a submit or cancel applies the disabled state
	 * in onDestroy.
	 */
	private boolean mEnableGimbal;
	
	public static GimbalOptInView newInstance(
		final String aConfigUrl,
		final String aMboId)
	{
		Bundle args = new Bundle();
		args.putString("key_configUrl", aConfigUrl);
		args.putString("key_mboId", aMboId);

		GimbalOptInView frag = new GimbalOptInView();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Back stays blocked until handleOverridingUrl lifts the block when a link is opened.
		setBlockBack(true);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		GimbalSettingsFragment.setGimbalServicesState(mSmartActivity, mEnableGimbal);
	}

	@Override
	void handleOptInSubmit()
	{
		mEnableGimbal = true;
		GimbalPrefs.setGimbalServicesEnabled(mSmartActivity, mEnableGimbal);
		mSmartActivity.mGimbalMgr.enableGimbal(false);
		mSmartActivity.enableNavTabBar();
		mSmartActivity.smartPopBackStackImmediate(false);
	}

	@Override
	void handleCancel()
	{
		mEnableGimbal = false;
		GimbalPrefs.setGimbalServicesEnabled(mSmartActivity, mEnableGimbal);
		mSmartActivity.enableNavTabBar();
		mSmartActivity.smartPopBackStackImmediate(false);
	}
	
	@Override
	void handleOverridingUrl(final String aUrl)
	{
		sShowingGimbalTermsConditions = true;
		setBlockBack(false);
		ModuleUtilities.launchWebviewOverlay(mSmartActivity, aUrl, true);
	}
}
