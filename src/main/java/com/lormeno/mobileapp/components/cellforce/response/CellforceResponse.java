package com.lormeno.mobileapp.components.cellforce.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A Cellforce answer: its status ("success" or "error"), a message and, for the target lists
 * request, the target ids.
 */
public class CellforceResponse {

	public String mStatus = null;
	public String mMessage = null;
	public ArrayList<String> mTargets = null;

	public CellforceResponse(JSONObject jo) {
		mStatus = jo.optString("status", null);
		mMessage = jo.optString("message", null);
		JSONArray targets = jo.optJSONArray("targets");
		if (targets != null) {
			mTargets = new ArrayList<String>();
			for (int i = 0; i < targets.length(); i++) {
				mTargets.add(targets.optString(i));
			}
		}
	}
}
