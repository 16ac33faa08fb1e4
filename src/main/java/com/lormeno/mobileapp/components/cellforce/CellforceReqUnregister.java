package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Removes the device from Cellforce. The other Cellforce requests build on its params and its
 * sending: a POST with the API key, tried up to the send limit, answered on the main thread.
 */
public class CellforceReqUnregister {

	protected static class CellforceUnregisterParams {
		public static final String APIKEY = "apikey";
		public static final String DEVICEID = "deviceid";
		public static final String ACTION = "action";
	}

	protected ContentValues mHttpParams = new ContentValues();
	protected CellforcePrefs mCellforcePrefs;
	protected String mCellforceURL;
	protected String mCurPostAction = null;
	protected Context mContext;

	private String mApiKey;
	private int mSendLimit;
	private int mIntervalSec;

	public CellforceReqUnregister(Context parent, String apiKey, String cellforceURL, int cellforceSendLimit, int cellforceIntervalSec) {
		mContext = parent;
		mApiKey = apiKey;
		mCellforceURL = cellforceURL;
		mSendLimit = cellforceSendLimit;
		mIntervalSec = cellforceIntervalSec;
		mCellforcePrefs = new CellforcePrefs(parent);
	}

	/**
	 * Puts the device id (the MDG) and the action.
	 * @return true when there is a device id, an API key and a URL to send to
	 */
	protected boolean constructHttpParams() {
		String deviceId = SmartApplication.sAppCredentials.getMDG();
		mHttpParams.clear();
		mHttpParams.put(CellforceUnregisterParams.DEVICEID, deviceId);
		mHttpParams.put(CellforceUnregisterParams.ACTION, "remove");
		return AppUtility.isValidString(deviceId) && AppUtility.isValidString(mApiKey) && AppUtility.isValidString(mCellforceURL);
	}

	public void sendCellforcePost() {
		if (!constructHttpParams()) {
			DebugLog.d("Nothing to send", "URL=" + mCellforceURL);
			return;
		}
		mCurPostAction = mHttpParams.getAsString(CellforceUnregisterParams.ACTION);
		if ("add".equals(mCurPostAction)) {
			// Later registrations compare their params with these, so an "add" saves them too.
			ContentValues sentParams = new ContentValues(mHttpParams);
			sentParams.remove(CellforceUnregisterParams.ACTION);
			mCellforcePrefs.isParamsChanged(sentParams);
		}
		final ContentValues postParams = new ContentValues(mHttpParams);
		postParams.put(CellforceUnregisterParams.APIKEY, mApiKey);

		new AsyncTask<Void, Void, CellforceResponse>() {
			@Override
			protected CellforceResponse doInBackground(Void... params) {
				return postWithRetries(postParams);
			}

			@Override
			protected void onPostExecute(CellforceResponse cellforceResponse) {
				handleCellforceResponse(cellforceResponse);
			}
		}.execute();
	}

	/**
	 * Runs off the main thread. Returns the first answer parsed, null when every try failed.
	 */
	private CellforceResponse postWithRetries(ContentValues postParams) {
		for (int tries = 1; tries <= mSendLimit; tries++) {
			try {
				HttpURLConnection urlConnection = HttpUtils.getUrlConnection(mContext, HttpUtils.HttpRequestMethod_POST, mCellforceURL, postParams, null, false, null, null, false);
				if (urlConnection == null) {
					DebugLog.w("No connection: URL=" + mCellforceURL);
				}
				else if (urlConnection.getResponseCode() != HttpUtils.HTTP_RESPONSE_CODE_SUCCESS) {
					DebugLog.w("Response code " + urlConnection.getResponseCode() + ": URL=" + mCellforceURL);
					urlConnection.disconnect();
				}
				else {
					return new CellforceResponse(new JSONObject(HttpUtils.getResponseBody(urlConnection)));
				}
			}
			catch (IOException e) {
				DebugLog.ex(e, "URL=" + mCellforceURL);
			}
			catch (JSONException e) {
				DebugLog.ex(e, "URL=" + mCellforceURL);
			}

			if ((tries < mSendLimit) && (mIntervalSec > 0)) {
				try {
					Thread.sleep(mIntervalSec * 1000L);
				}
				catch (InterruptedException e) {
					DebugLog.ex(e);
					break;
				}
			}
		}
		DebugLog.w("Cellforce post failed after " + mSendLimit + " tries: URL=" + mCellforceURL);
		return null;
	}

	/**
	 * Runs on the main thread. A null response means every try failed.
	 */
	protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
		if (cellforceResponse == null) {
			return;
		}
		DebugLog.d("URL=" + mCellforceURL, "action=" + mCurPostAction, "status=" + cellforceResponse.mStatus, "message=" + cellforceResponse.mMessage);
		if (!"success".equals(cellforceResponse.mStatus)) {
			DebugLog.w("Cellforce error: " + cellforceResponse.mMessage + " URL=" + mCellforceURL);
		}
		else if ("remove".equals(mCurPostAction)) {
			mCellforcePrefs.putDeviceRegistered(false);
			CellforceManager.getInstance(mContext).onDeviceUnregistered();
		}
	}
}
