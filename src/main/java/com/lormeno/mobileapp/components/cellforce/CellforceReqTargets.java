/*
 * Keeps a repeating fetch of the Cellforce target list on the main thread's Handler. Each run
 * posts through the unregister request's sending and then schedules the next run, and successful
 * answers replace the list that isValidFence checks.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;

import java.util.ArrayList;

/**
 * Fetches the Cellforce target lists at once and then every
 * CellforceManager.GET_TARGETS_INTERVAL_SEC, until stopped. The latest lists decide which fences
 * and beacons are reported.
 */
public class CellforceReqTargets extends CellforceReqUnregister {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ArrayList<String> mTargets = new ArrayList<String>();

	/**
	 * Each run sends one asynchronous post and reschedules itself. An interval of 60 seconds, for
	 * example, means a delay of 60000 ms.
	 */
	private final Runnable mRequestTargets = new Runnable() {
		@Override
		public void run() {
			sendCellforcePost();
			mHandler.postDelayed(this, CellforceManager.GET_TARGETS_INTERVAL_SEC * 1000);
		}
	};

	public CellforceReqTargets(Context parent, String apiKey, String cellforceURL, int cellforceSendLimit, int cellforceIntervalSec) {
		super(parent, apiKey, cellforceURL, cellforceSendLimit, cellforceIntervalSec);
	}

	public void startRequestTargetLists() {
		// Removing any pending run first keeps a second start from running two loops. The first
		// post goes out at once.
		mHandler.removeCallbacks(mRequestTargets);
		mRequestTargets.run();
	}

	public void stopRequestTargetLists() {
		mHandler.removeCallbacks(mRequestTargets);
	}

	/**
	 * Returns false until the first successful answer with targets arrives.
	 */
	public boolean isValidFence(String fenceId) {
		return mTargets.contains(fenceId);
	}

	@Override
	protected boolean constructHttpParams() {
		boolean constructHttp = super.constructHttpParams();
		// Without an action, a successful answer is not treated as an unregister.
		mHttpParams.remove(CellforceUnregisterParams.ACTION);
		return constructHttp;
	}

	@Override
	protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
		super.handleCellforceResponse(cellforceResponse);
		// Failed, non-success or target-less answers keep the previous list.
		if ((cellforceResponse != null) && "success".equals(cellforceResponse.mStatus) && (cellforceResponse.mTargets != null)) {
			mTargets = cellforceResponse.mTargets;
		}
	}
}
