/*
 * Builds the device registration request on top of the unregister request, adding the push token
 * and any optional profile fields that are set. It decides whether a post is needed: none without
 * a valid push token, "add" when the device is not yet registered, "update" when stored
 * preferences report changed parameters, and none when they match. A success response marks the
 * device as registered in preferences. For add or update actions, it also notifies the
 * CellforceManager instance so target polling restarts.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceReqRegister extends CellforceReqUnregister {

	protected static class CellforceRegisterParams extends CellforceReqUnregister.CellforceUnregisterParams {
		public static final String PUSHTOKEN = "pushtoken";
		public static final String CELLNUMBER = "cellnumber";
		public static final String FIRSTNAME = "firstname";
		public static final String LASTNAME = "lastname";
		public static final String EMAIL = "email";
		public static final String GENDER = "gender";
		public static final String CITY = "city";
		public static final String STATE = "state";
		public static final String COUNTRY = "country";
	}

	/**
	 * Token is read once when the request is constructed, so a token that changes later needs a
	 * new request object.
	 */
	public String mPushToken = SmartApplication.sAppCredentials.getGCMCredentials().mGCMRegistrationId;
	/**
	 * Optional profile fields stay null unless set before the post is sent;
	 * CellforceManager.registerDevice sets none of them, so its requests carry only the base
	 * parameters and the token.
	 */
	public String mCellNumber = null;
	public String mFirstName = null;
	public String mLastName = null;
	public String mEmail = null;
	public String mGender = null;
	public String mCity = null;
	public String mState = null;
	public String mCountry = null;
	
	
	public CellforceReqRegister(Context parent, String apiKey, String cellforceURL, int cellforceSendLimit, int cellforceIntervalSec) {
		super(parent, apiKey, cellforceURL, cellforceSendLimit, cellforceIntervalSec);
	}

	@Override
	protected boolean constructHttpParams() {
		// The base class decides first; if it refuses, nothing is added and false is returned.
		boolean constructHttp = super.constructHttpParams();
		
		if (constructHttp) {
			if (AppUtility.isValidString(mPushToken)) {
				mHttpParams.put(CellforceRegisterParams.PUSHTOKEN, mPushToken);
				
				addOptionalParams(mHttpParams);
				// Action is removed so isParamsChanged compares only the data fields; for example,
				// a registered device with the same token and fields gets false and no post is
				// made.
				mHttpParams.remove("action"); //Compare the params without the action
				
				
				if (mCellforcePrefs.getDeviceRegistered()) {
					if (mCellforcePrefs.isParamsChanged(mHttpParams)) {
						//Update because some params have changed
						mHttpParams.put("action", "update");
						constructHttp = true;
						DebugLog.d("URL=" + mCellforceURL , "UPDATE: constructHttp=" + constructHttp);
					}
					else {
						//Don't update because params are the same
						constructHttp = false;
						DebugLog.d("URL=" + mCellforceURL, "Same params: constructHttp=" + constructHttp);
					}
				}
				else {
					//Add because the device is not registered
					mHttpParams.put("action", "add");
					constructHttp = true;
					DebugLog.d("URL=" + mCellforceURL, "ADD: constructHttp=" + constructHttp);
				}
			}
			else {
				//Token is not valid, don't send the request
				constructHttp = false;
				DebugLog.d("register", "mPushToken=" + mPushToken, "URL=" + mCellforceURL, "constructHttp=" + constructHttp);
			}
		}

		return constructHttp;
	}
	
	@Override
	protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
		super.handleCellforceResponse(cellforceResponse);
		
		// Any success marks the device registered, but only add or update actions restart target
		// polling through the manager.
		if ((cellforceResponse != null) && "success".equals(cellforceResponse.mStatus)) {
			mCellforcePrefs.putDeviceRegistered(true);
			if ("add".equals(mCurPostAction) || "update".equals(mCurPostAction)) {
				CellforceManager cellforceManager = CellforceManager.getInstance(mContext);
				
				cellforceManager.onDeviceRegistered();
			}
		}
	}
	
	/**
	 * Adds only values that pass AppUtility.isValidString, so unset fields never appear in the
	 * request.
	 */
	private void addOptionalParams(ContentValues httpParams) {
		if (httpParams != null) {
			if (AppUtility.isValidString(mCellNumber)) {
				httpParams.put(CellforceRegisterParams.CELLNUMBER, mCellNumber);
			}
			if (AppUtility.isValidString(mFirstName)) {
				httpParams.put(CellforceRegisterParams.FIRSTNAME, mFirstName);
			}
			if (AppUtility.isValidString(mLastName)) {
				httpParams.put(CellforceRegisterParams.LASTNAME, mLastName);
			}
			if (AppUtility.isValidString(mEmail)) {
				httpParams.put(CellforceRegisterParams.EMAIL, mEmail);
			}
			if (AppUtility.isValidString(mGender)) {
				httpParams.put(CellforceRegisterParams.GENDER, mGender);
			}
			if (AppUtility.isValidString(mCity)) {
				httpParams.put(CellforceRegisterParams.CITY, mCity);
			}
			if (AppUtility.isValidString(mState)) {
				httpParams.put(CellforceRegisterParams.STATE, mState);
			}
			if (AppUtility.isValidString(mCountry)) {
				httpParams.put(CellforceRegisterParams.COUNTRY, mCountry);
			}
		}
	}
	

}
