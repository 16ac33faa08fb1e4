/*
 * Sends one location event through the unregister request's building and sending. The device id
 * stays in the params, the "remove" action is dropped, and event, type and target are added.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.utilities.AppUtility;

/**
 * Posts one location event (e.g. "at" a "fence") for a target to Cellforce.
 */
public class CellforceReqLocation extends CellforceReqUnregister {

	protected static class CellforceLocationParams extends CellforceReqUnregister.CellforceUnregisterParams {
		public static final String EVENT = "event";
		public static final String TYPE = "type";
		public static final String TARGET = "target";
	}

	private String mEvent;
	private String mEventType;
	private String mTarget;

	public CellforceReqLocation(Context parent, String apiKey, String cellforceURL, int cellforceSendLimit, int cellforceIntervalSec,
			String event, String eventType, String target) {
		super(parent, apiKey, cellforceURL, cellforceSendLimit, cellforceIntervalSec);
		mEvent = event;
		mEventType = eventType;
		mTarget = target;
	}

	@Override
	protected boolean constructHttpParams() {
		boolean constructHttp = super.constructHttpParams();
		// Once the action is removed, mCurPostAction is null. sendCellforcePost then saves no
		// params, and a success does not mark the device unregistered.
		mHttpParams.remove(CellforceLocationParams.ACTION);
		mHttpParams.put(CellforceLocationParams.EVENT, mEvent);
		mHttpParams.put(CellforceLocationParams.TYPE, mEventType);
		mHttpParams.put(CellforceLocationParams.TARGET, mTarget);
		// An empty target stops the post even when the device id, API key and URL are all present.
		return constructHttp && AppUtility.isValidString(mTarget);
	}
}
