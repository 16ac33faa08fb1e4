/*
 * A GCM push service that reacts to registration, unregistration, incoming messages and errors.
 * Messages are passed to the SmartNotification singleton. Registration records the id in the app
 * credentials, then registers with the back office, and also registers the Cellforce device when
 * that feature is on. runIntentInService holds one static partial wake lock while starting this
 * service, and onDestroy releases it.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = GCMIntentService.class.getSimpleName();
	
	private static PowerManager.WakeLock sWakeLock;
	
	/**
	 * The class object serves as the monitor, shared by the static starter and instance teardown.
	 */
	private static final Object LOCK = GCMIntentService.class;
	
	
	public GCMIntentService(String senderId){
		super(senderId);
		DebugLog.d("senderId=" +senderId);
	}
	
	/**
	 * Android creates services through a no-argument constructor; this one passes TAG to the base
	 * class.
	 */
	public GCMIntentService() {
		super(TAG);
	}

	static void runIntentInService(Context context, Intent intent) {
        // The lock guards lazy creation of the single shared wake lock and its release in
        // onDestroy. Acquiring happens outside it.
        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(
                        Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "my_wakelock");
                // Not reference counted, so a single release drops the lock no matter how many
                // acquire calls came before.
                sWakeLock.setReferenceCounted(false);
            }
        }
        // Keeps the CPU awake until the service has handled its intents; onDestroy releases it.
        sWakeLock.acquire();
        // Points the intent explicitly at this service, whatever component it named before.
        intent.setClassName(context, GCMIntentService.class.getName());
        context.startService(intent);
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (LOCK) {
            // Releases only while held; because the lock is shared, destroying any instance frees
            // it.
            if (sWakeLock != null && sWakeLock.isHeld())
                sWakeLock.release();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onError(Context context, String errorId) {
        DebugLog.d("errorId=", errorId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	DebugLog.d("errorId=", errorId);
        // Returning false declines the base class's retry of the failed operation.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	DebugLog.d("intent=", String.valueOf(intent));
    	
    	SmartNotification notif = SmartNotification.getInstance();
    	// Uses this service as the context, not the context parameter, and passes the extras
    	// unchanged.
    	notif.processNotification(this, intent.getExtras());		
		
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRegistered(Context context, String regId) {
    	DebugLog.d("registrationId=", regId);
    	
    	// Registration is recorded first, so the back office registration that follows runs with
    	// the new id stored.
    	SmartApplication.sAppCredentials.setGCMRegistered(true, regId);
    	SmartApplication.sAppCredentials.registerMCDbackOfficeAfterGCMRegistered();
    	
    	// Cellforce device registration happens only when the app has that feature enabled.
    	if (SmartApplication.sAppCredentials.isCellforceEnabledInApp()) {
    		CellforceManager cellforceMgr = CellforceManager.getInstance(this);
    		cellforceMgr.registerDevice();
    	}
    	
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	DebugLog.d("registrationId=", registrationId);
    	// Marks the app as not registered, keeping the id that was dropped.
    	SmartApplication.sAppCredentials.setGCMRegistered(false, registrationId);
    }

   
}
