/*
 * Coordinates one device's requests to the Cellforce service through a lazily created,
 * process-wide instance. The first getInstance call reads the Cellforce config, sends a
 * registration request when the stored preferences say the device is not registered, and starts
 * requesting target lists. A successful register or update response calls back onDeviceRegistered,
 * which stops and restarts target polling. Fence and beacon events are posted only when a
 * target-list object exists and accepts the id through isValidFence. The gimbal flag is only
 * stored here and is separate from whether Cellforce is enabled.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceManager {

	public static final boolean UNREGISTER_CELLFORCE_ON_GIMBAL_DISABLED = false;
	
	/**
	 * 1 * 60 * 60 = 3600 seconds.
	 */
	public static final long GET_TARGETS_INTERVAL_SEC = 1 * 60 * 60;  //get new target lists every 1 hour
	
	/**
	 * These attempt counts and intervals are passed unchanged to the request constructors, which
	 * interpret them.
	 */
	private static final int POST_REGISTER_INTERVAL_SEC = 2;
	private static final int POST_UNREGISTER_INTERVAL_SEC = 0;
	private static final int POST_LOCATION_INTERVAL_SEC = -1;

	private static final int POST_REGISTER_ATTEMPTS = 1;
	private static final int POST_UNREGISTER_ATTEMPTS = 1;
	private static final int POST_LOCATION_ATTEMPTS = 1;

	private static CellforceManager self = null;

	private boolean mGimbalEnabled = false;
	
	private Context mContext = null;
	private ConfigJsonCellforceData mCellforceConfigData = null;
	private CellforceReqTargets mGetTargets;
	
	/**
	 * Config is read once; every later request uses the API key and URLs from this object, so a
	 * null config makes each request builder throw.
	 */
	private CellforceManager(Context context){
		mContext = context;
		mCellforceConfigData = SmartApplication.sAppCredentials.getCellforceConfigData();
	}

	/**
	 * Returns if the gimbal service has been enabled. Warning: This does NOT mean cellforce is enabled. If you need to 
	 * check for cellforce being enabled, then use isCellforceEnabledInApp()
	 * @return TRUE if gimbal has been enabled
	 */
	public boolean isGimbalEnabled()	{
		return mGimbalEnabled;
	}

	private void setGimbalEnabled(boolean enabled){
		mGimbalEnabled = enabled;
	}

	/**
	 * Singleton. Always returns a non-null object.
	 * @param context
	 * @return a CellforceManager singleton instance
	 */
	public static CellforceManager getInstance(Context context)
	{
		// self is assigned before registerDevice and startRequestTargets run, so a nested
		// getInstance call from those paths returns this instance; the context from the first call
		// is kept and later contexts are ignored.
		if (self == null) {
			self = new CellforceManager(context);
			if (!self.isDeviceRegistered()) {
				self.registerDevice();
			}
			self.startRequestTargets();
		}
			
		return self;
	}
	
	/**
	 * Reads the app credentials to see if cellforce has been enabled for app
	 * @return true if it has been enabled
	 */
	public boolean isCellforceEnabledInApp(){
		SmartAppCredentials appCredentials = SmartAppCredentials.getInstance(mContext);
		return appCredentials.isCellforceEnabledInApp();
	}
	
	public boolean isDeviceRegistered() {
		// Reads the stored flag that CellforceReqRegister sets to true on a success response.
		CellforcePrefs cellforcePrefs = new CellforcePrefs(mContext);
		return cellforcePrefs.getDeviceRegistered();
	}
	
	public void registerDevice(){
		// Whether a post actually goes out is decided by CellforceReqRegister.constructHttpParams,
		// which skips it without a valid push token or when an already registered device has
		// unchanged parameters.
		CellforceReqRegister cellforceReqRegister = new CellforceReqRegister(mContext, mCellforceConfigData.mCellforceApiKey, mCellforceConfigData.mDeviceRegistrationURL, POST_REGISTER_ATTEMPTS, POST_REGISTER_INTERVAL_SEC);
		cellforceReqRegister.sendCellforcePost();
	}
	
	public void unregisterDevice() {
		// Uses the same registration URL as registerDevice, with one attempt and an interval of 0.
		CellforceReqUnregister cellforceReqUnregister = new CellforceReqUnregister(mContext, mCellforceConfigData.mCellforceApiKey, mCellforceConfigData.mDeviceRegistrationURL, POST_UNREGISTER_ATTEMPTS, POST_UNREGISTER_INTERVAL_SEC);
		cellforceReqUnregister.sendCellforcePost();
	}
	
	public void onGimbalEnabled() {
		setGimbalEnabled(true);
	}
	
	public void onGimbalDisabled() {
		setGimbalEnabled(false);
	}
	
	public void onDeviceRegistered() {
		DebugLog.d();

		// Stopping first ends the current CellforceReqTargets before startRequestTargets
		// overwrites the only reference to it.
		stopRequestTargets();
		startRequestTargets();
	}
	
	public void onDeviceUnregistered() {
		// mGetTargets is stopped but kept, so the event senders below still check ids against it.
		stopRequestTargets();
	}
	
	/*
	 ****************************** Public event senders goes here  ******************************
	 */
	
	public void sendLocationEventFenceAt(String fenceId) {
		DebugLog.d("fenceId=" + fenceId);
		// Nothing is posted before target requests have started or when the id is not accepted;
		// the beacon senders below use the same isValidFence check.
		if ((mGetTargets != null) && (mGetTargets.isValidFence(fenceId))) {
			sendLocationEvent("at", "fence", fenceId);
		}
	}
	
	public void sendLocationEventFenceLeft(String fenceId) {
		DebugLog.d("fenceId=" + fenceId);
		if ((mGetTargets != null) && (mGetTargets.isValidFence(fenceId))) {
			sendLocationEvent("left", "fence", fenceId);
		}
	}
	
	public void sendLocationEventBeaconArrival(String beaconId) {
		DebugLog.d("beaconId=" + beaconId);
		if ((mGetTargets != null) && (mGetTargets.isValidFence(beaconId))) {
			sendLocationEvent("arrival", "beacon", beaconId);
		}
	}

	public void sendLocationEventBeaconSighted(String beaconId) {
		DebugLog.d("beaconId=" + beaconId);
		if ((mGetTargets != null) && (mGetTargets.isValidFence(beaconId))) {
			sendLocationEvent("sighted", "beacon", beaconId);
		}
	}
	
	public void sendLocationEventBeaconDeparture(String beaconId) {
		DebugLog.d("beaconId=" + beaconId);
		if ((mGetTargets != null) && (mGetTargets.isValidFence(beaconId))) {
			sendLocationEvent("departure", "beacon", beaconId);
		}
	}
	
	private void sendLocationEvent(String customEvent, String customEventType, String customTarget) {
		// Each event builds a fresh request with one attempt against the custom location URL.
		CellforceReqLocation cellforceReqLocation = new CellforceReqLocation(mContext, mCellforceConfigData.mCellforceApiKey, mCellforceConfigData.mCustomLocationURL, POST_LOCATION_ATTEMPTS, POST_LOCATION_INTERVAL_SEC,
				customEvent, customEventType, customTarget);
		cellforceReqLocation.sendCellforcePost();
	}
	
	/**
	 * Starts requesting the cellforce target lists.
	 */
	public void startRequestTargets() {
		DebugLog.d();
		// Overwrites mGetTargets without stopping the previous object, so callers that may already
		// have one running stop it first, as onDeviceRegistered does.
		mGetTargets = new CellforceReqTargets(mContext, mCellforceConfigData.mCellforceApiKey, mCellforceConfigData.mCustomTargetListURL, 1, -1);
		mGetTargets.startRequestTargetLists();
	}
	
	/**
	 * Stops requesting the cellforce target lists. Cancels polling
	 */
	public void stopRequestTargets() {
		DebugLog.d();
		if (mGetTargets != null) {
			mGetTargets.stopRequestTargetLists();
		}
	}
	
}
