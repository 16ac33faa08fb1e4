package com.lormeno.mobileapp.components.gimbal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceAttributes;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.profile.Profile;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.components.gimbal.background.GimbalBackgdEvent;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalEventListActivity;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalEventTable;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPlaceData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import java.util.ArrayList;
import java.util.List;

public class GimbalManager implements GimbalEngine.OnGimbalEvents
{
    /*-- Hard-coded Values: DEBUG / PRODUCTION --*/
    /** Get Gimbal events even when the app is not running. */
    public static final boolean GET_EVENTS_WHEN_APP_NOT_RUN = false;

    /** Don't save the Host Activity in setGimbalCurrentActivity(). */
    public static final boolean NULL_GIMBAL_ACTIVITY_ON_PAUSE = false;

    /** Show event Time in Events Alert. */
    public static final boolean SHOW_EVENT_TIME_IN_ALERT = false;

    public static final Integer[] ALERT_EXCLUDE_ERROR_CODES = new Integer[] { 23, 24 }; // Alert: suppress certain Request Failure codes

    /*-- Normal Processing Values --*/
    private static GimbalEventTable sGimbalTable;
    public static Object sObjectOnActionSuccess;
    private static GimbalBackgdEvent sGimbalBackgdEvent;

    /** Update UI in Events List when receive a SUCCESS event. */
    private boolean mUpdateUI = false;
    public static final String GIMBAL_SDK_VERSION = "1.33";

    private ActivityBase mHostActivity;         // Host Application Activity (MainActivity, PreviewActivity, etc)
    private CellforceManager mCellforceMgr;

    private GimbalEngine mGimbalEngine;         // Gimbal Engine
    private GimbalAssetProperties mGimbalAssets; // Access Gimbal.properties
    private Handler mGimbalEventHandler;        // Gimbal Event Handler
    private boolean mShowUpdatePermissionsAtEnabled = false;

    /** GIMBAL EXTRAS **/
    public static final String KEY_GIMBAL_REQUEST_ID        = "gimbal_request_id";
    public static final String KEY_GIMBAL_REQUEST_NAME      = "gimbal_request_name";
    public static final String KEY_GIMBAL_REQUEST_MSG       = "gimbal_request_msg";
    public static final String KEY_GIMBAL_EVENT_TIME        = "gimbal_event_time";
    public static final String KEY_GIMBAL_PLACE_ID          = "gimbal_place_id";
    public static final String KEY_GIMBAL_PLACE_NAME        = "gimbal_place_name";
    public static final String KEY_GIMBAL_PLACE_TYPE        = "gimbal_place_type";
    public static final String KEY_GIMBAL_EVENT_TYPE        = "gimbal_event_type";
    public static final String KEY_GIMBAL_AUDIO_AT_PLACE    = "gimbal_audio_at_place";
    public static final String KEY_GIMBAL_AUDIO_LEFT_PLACE  = "gimbal_audio_left_place";

    public static final String KEY_GIMBAL_EVENT_TITLE       = "gimbal_event_title";
    public static final String KEY_GIMBAL_EVENT_MSG         = "gimbal_event_msg";
    public static final String KEY_GIMBAL_EVENT_URL         = "gimbal_event_url";
    public static final String KEY_GIMBAL_DEEPLINK_URL      = "gimbal_deeplink_url";
    public static final String KEY_GIMBAL_SUCCESS           = "gimbal_success";
    public static final String KEY_GIMBAL_UPDATEUI          = "gimbal_updateUi";
    public static final String KEY_GIMBAL_ERROR_CODE        = "gimbal_error_code";
    public static final String KEY_GIMBAL_ERROR_MSG         = "gimbal_error_msg";

    /*-- Class Methods --*/
    public GimbalManager(ActivityBase appActivity, Handler handler)
    {
        mHostActivity = appActivity;
        mGimbalEventHandler = handler;
        mGimbalEngine = GimbalEngine.getInstance(mHostActivity, this); // this==me (OnGimbalEvents callbacks)
        mGimbalAssets = new GimbalAssetProperties(mHostActivity.getAssets());
        sGimbalTable = new GimbalEventTable(mHostActivity); // Local history of requests and events
        boolean debuggable = AppUtility.isDebuggable(mHostActivity);
        DebugLog.d("debuggable=" + debuggable);
        // Initialize Cellforce Manager
        if (SmartApplication.sAppCredentials.isCellforceEnabledInApp())
        {
            mCellforceMgr = CellforceManager.getInstance(mHostActivity); // Cellforce: enabled for event Places
        }
    }

    /**
     * Set the Gimbal Manager Current Activity on "onResume/onPause".
     * @param appActivity calling/receiving Activity.
     */
    public void setGimbalCurrentActivity(ActivityBase appActivity)
    {
        DebugLog.d("mHostActivity=" + mHostActivity, "new=" + appActivity);
        mGimbalEngine.setCurrentActivity(appActivity);
        if (!NULL_GIMBAL_ACTIVITY_ON_PAUSE)
            mHostActivity = appActivity; // Save the Host Activity
    }

    /** Gimbal ACTION SUCCESS.
     * @param reqId code.
     * @param obj Object.
     */
    @Override
    public void onActionSuccess(int reqId, Object obj)
    {
        DebugLog.d("mHostActivity=" + mHostActivity);
        sObjectOnActionSuccess = obj;
        // Update Cellforce Opt-in Status
        if (mCellforceMgr != null)
        {
            switch (reqId)
            {
                case GimbalEngine.ACTION_ENABLE_GIMBAL:
                    DebugLog.d("Gimbal enabled");
                    mCellforceMgr.onGimbalEnabled();
                    break;

                case GimbalEngine.ACTION_DISABLE_GIMBAL:
                    DebugLog.d("Gimbal disabled");
                    mCellforceMgr.onGimbalDisabled();
                    break;
            }
        }
        // Init Broadcast Extras
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_GIMBAL_SUCCESS, true);            // yes, this was a success
        bundle.putBoolean(KEY_GIMBAL_UPDATEUI, mUpdateUI);      // e.g., false +when app not-running(background service)
        bundle.putInt(KEY_GIMBAL_REQUEST_ID, reqId);            // Add in the Request Id

        // Get this Request Name
        String reqName = getRequestName(reqId);
        if (AppUtility.isValidString(reqName))
        {
            String reqMsg = mHostActivity.getString(R.string.OK);
            if (reqId == GimbalEngine.ACTION_ENABLE_GIMBAL)
            {
                boolean gimbalEnabled = (boolean) obj;
                if (gimbalEnabled)
                    reqMsg = "Enabled";
                else
                    reqMsg = "Already Enabled";
            }
            if (sGimbalTable != null) // Save Result to local storage
                sGimbalTable.insertRequestResult(reqName, reqMsg);

            bundle.putString(KEY_GIMBAL_REQUEST_NAME, reqName); // Display msg: Opt-In | Enable Gimbal | etc (if update UI)
            bundle.putString(KEY_GIMBAL_REQUEST_MSG, reqMsg);
        }
        sendUIHandlerMsg(bundle);   // Send message to update UI log, status
        if (mShowUpdatePermissionsAtEnabled)
        {
            mShowUpdatePermissionsAtEnabled = false;
            showGimbalUpdatePermissions();
        }
    } // onActionSuccess(,)

    /*** GIMBAL PERMISSION FAILURE **/
    @Override
    public void onActionFailure(int reqId, int errCode, String errText)
    {
        String reqName;
        DebugLog.d("requestId=" + reqId, "errCode=" + errCode, "errMsg" + errText);
        mShowUpdatePermissionsAtEnabled = false;
        // Init Broadcast Extras
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_GIMBAL_SUCCESS, false);           // no, this was NOT a success
        bundle.putBoolean(KEY_GIMBAL_UPDATEUI, mUpdateUI);      // e.g., false +when app not-running(background service)
        bundle.putInt(KEY_GIMBAL_REQUEST_ID, reqId);
        bundle.putInt(KEY_GIMBAL_ERROR_CODE, errCode);
        bundle.putString(KEY_GIMBAL_ERROR_MSG, errText);

        // Get Request Name
        reqName = getRequestName(reqId);
        if (AppUtility.isValidString(reqName))
            bundle.putString(KEY_GIMBAL_REQUEST_NAME, reqName); // Display msg: Opt-In | Enable Gimbal | etc

        // Send message to update UI log, status
        sendUIHandlerMsg(bundle);
    } // onActionFailure(, , )

    /*** ON GIMBAL PLACE EVENT **/
    @Override
    public void onPlaceEventReceived(PlaceEvent placeEv)
    {
        /** Init variables **/
        long placeId = 0L;      // Place id
        String placeName;       // Place name
        String placeType;       // Place Type: LOCATION-AREA
        String evType;

        boolean audioAtPlace = false;    // Audio Check at-Place:  true/false; N/A if Outside event
        boolean audioOutsidePlace = false;    // Audio Check outside-Place:  true/false; N/A if AT event
        long tsTime = placeEv.getTime();    // Place Event Time

        placeId = placeEv.getPlaceId();
        placeName = placeEv.getName();
        placeType = placeEv.getPlaceType();
        evType = placeEv.getEventType();

        // Get audio setting (place attributes)
        Place place = placeEv.getPlace();
        PlaceAttributes attrs = place.getPlaceAttributes();

        /* Save Event to Local Database */
        saveLocalPlaceEvent(tsTime, placeName, placeId, placeType, evType);

        audioAtPlace = "TRUE".equalsIgnoreCase(attrs.get("gimbal_place_attr_audio_atPlace"));
        audioOutsidePlace = "TRUE".equalsIgnoreCase(attrs.get("gimbal_place_attr_audio_leftPlace"));

        String contactNbr = attrs.get("gimbal_place_attr_contact"); // Get contact phone # if any
        // Display Message
        String placeMsg = String.format("Hello, %s - %s", GimbalUtils.formDateTime(tsTime), GimbalUtils.formPlaceSummary(placeName, evType));
        // If Contact#, send an SMS
        if (AppUtility.isValidString(contactNbr) && contactNbr.length() >= 10)
            sendSMS(contactNbr, placeMsg);

        // Cellforce Tracking of the result
        if (mCellforceMgr != null)
        {
            if ("AT".equals(evType))
                mCellforceMgr.sendLocationEventFenceAt(String.valueOf(placeId));
            else if ("LEFT".equals(evType))
                mCellforceMgr.sendLocationEventFenceLeft(String.valueOf(placeId));
        }

        // ALERT processing: Send notification back to the Host Activity, ONLY when the application is running.
        if (SmartModuleActivity.isActivityInForegd()) // Only update UI when app is running
        {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_GIMBAL_REQUEST_ID, GimbalEngine.ACTION_SHOW_PLACE_EVENT);
            bundle.putLong(KEY_GIMBAL_EVENT_TIME, tsTime);            // Triggered Place receipt time
            bundle.putLong(KEY_GIMBAL_PLACE_ID, placeId);
            bundle.putString(KEY_GIMBAL_PLACE_NAME, placeName);
            bundle.putString(KEY_GIMBAL_PLACE_TYPE, placeType);
            bundle.putString(KEY_GIMBAL_EVENT_TYPE, evType);          // "AT"|"LEFT"
            bundle.putBoolean(KEY_GIMBAL_AUDIO_AT_PLACE, audioAtPlace);       // "true" | "false"
            bundle.putBoolean(KEY_GIMBAL_AUDIO_LEFT_PLACE, audioOutsidePlace);   // "true" | "false"
            DebugLog.d("plName=" + placeName,"plType=" + placeType, "evType=" + evType, "place=" + attrs.toString());

            DebugLog.d("placeMsg=" + placeMsg, "contactNbr=" + contactNbr);
            DebugLog.d("mCellforceMgr=" + mCellforceMgr);

            sendUIHandlerMsg(bundle);   // Send message to update UI log, status
        } // END if (SmartModuleActivity.isActivityInForegd())
    } // END onPlaceEventReceived()

    /** ON GIMBAL CONTENT/MESSAGE EVENT
     * @param contentEv Gimbal Content Event.
     */
    @Override
    public void onContentEventReceived(ContentEvent contentEv)
    {
        List<ContentDescriptor> contList = contentEv.getContent();
        // Only get the first Descriptor
        if (contList.size() > 0)
        {
            ContentDescriptor contentDesc = contList.get(0);
            long time = contentEv.getTime();
            String title = contentDesc.getTitle();
            String msg = contentDesc.getContentDescription();
            String url = contentDesc.getContentUrl();
            saveLocalContentEvent(time, title, msg);
            // ALERT notification processing: Only when the application is running.
            if (SmartModuleActivity.isActivityInForegd()) // Host Activity - onResume()
            {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_GIMBAL_REQUEST_ID, GimbalEngine.ACTION_SHOW_CONTENT_EVENT);
                bundle.putLong(KEY_GIMBAL_EVENT_TIME, time);    // Triggered Content event receipt time
                bundle.putString(KEY_GIMBAL_EVENT_TITLE, title);// Content Title
                bundle.putString(KEY_GIMBAL_EVENT_MSG, msg);    // Content Msg
                bundle.putString(KEY_GIMBAL_EVENT_URL, url);    // Content URL
                sendUIHandlerMsg(bundle);   // Send message to update UI log, status
            }
            else if (mHostActivity != null)// App not in foreground - Send this Message as a SmartNotification
            {
                // Send a System Notification and process this Notification
                SmartNotification notif = SmartNotification.getInstance();
                notif.processNotificationWithDeepLink(mHostActivity, title, msg, url);
            }
        } // END if (contList.size() > 0)
    } // END onContentEventReceived() // Content: SmartNotification

    /** ON GIMBAL PLACE PERMISSION CHANGE
     *
     * @param hasPermission true if place permission is granted.
     */
    @Override
    public void onPlacePermissionChange(boolean hasPermission)
    {
        if (!hasPermission)     // Turn Gimbal switch OFF in Settings
        {
            GimbalSettingsFragment.setGimbalServicesState(mHostActivity, false);
        }
    }

    /**
     * This callback notifies the application of updates to an end user's
     * interest profile, an asynchronous process that runs in the background
     * after successful registration. This callback can be used to safely begin
     * updating application content that is targeted at a particular interest.
     *
     * @param profile updated interest profile.
     */
    @Override
    public void onInterestChanged(Profile profile)
    {
        DebugLog.d("interest changed");
    }

    /*-- METHODS --*/
    /**
     * Save Event to local table for History.
     * @param time Time of Event (milli-sec; time on mobile).
     * @param placeName Place name.
     * @param placeId Place id.
     * @param placeType Place Type ("LOCATION-AREA").
     * @param evType Event Type ("AT" | "LEFT").
     */
    public static void saveLocalPlaceEvent(long time, String placeName, long placeId, String placeType, String evType)
    {
        if (sGimbalTable != null)
            sGimbalTable.insertPlaceEvent(time, placeName, placeId, placeType, evType);
    }

    /**
     * Save Event to local table for History.
     * @param time Time of Event (milli-sec; time on mobile).
     * @param title Title.
     * @param msg Content.
     */
    public static void saveLocalContentEvent(long time, String title, String msg)
    {
        if (sGimbalTable != null)
            sGimbalTable.insertContentEvent(time, title, msg);
    }

    /**
     * Get location permission (enabled |disabled) from Gimbal API.
     * @return true enabled | false.
     */
    public boolean isGimbalEnabled()
    {
        return mGimbalEngine.isCoreConnectorEnabled();
    }

    /** Get Gimbal request status message.
     * @return Gimbal status message.
     */
    public String getGimbalStatus()
    {
        return mGimbalEngine.getContextCoreStatusMessage();
    }

    /** Process Gimbal background event. */
    private void processBackgdEvent()
    {
    }

    public boolean initGimbalMgr()
    {
        boolean enabled = isGimbalEnabled();
        mUpdateUI = true;   // Update the mobile UI on remote responses
        DebugLog.d("enabled=" + enabled, ", sGimbalBackgdEvent=" + sGimbalBackgdEvent);
        if (enabled)
        {
            // Don't re-init actions
            mGimbalEngine.enableGimbalSuccess(false);
        } // END if (enabled)
        else if (isUsingCustomOptInMessage())
        {
            // Turn-off Application Gimbal Services Switch
            GimbalSettingsFragment.setGimbalServicesState(mHostActivity, false);
        }
        return enabled;
    }

    /**
     * Determine if Gimbal is enabled, if not,
     * show the custom Opt-In message or call {@link #enableGimbal(boolean)}.
     * @return true Gimbal Enabled | false Gimbal Not Enabled.
     */
    public boolean enableGimbal()
    {
        boolean result = isGimbalEnabled();
        if (result)
            DebugLog.d("Gimbal enabled already");
        else if (isUsingCustomOptInMessage())
        {
            DebugLog.d("Gimbal not enabled, show Opt-in terms");

            showCustomOptInMessage();
        }
        else
        {
            DebugLog.d("Gimbal not enabled, show Gimbal terms");

            // Enable Gimbal using the engine's action API
            enableGimbal(false);
        }
        return result;
    } // END enableGimbal()

    /**
     * Enable Gimbal using the engine's action API;
     * the result arrives at {@link GimbalEngine.OnGimbalEvents#onActionSuccess(int, Object)}.
     * @param updPermissionsAtEnabled true to show the Update Permissions UI once enabled.
     */
    public void enableGimbal(boolean updPermissionsAtEnabled)
    {
        mShowUpdatePermissionsAtEnabled = updPermissionsAtEnabled; // Used at onActionSuccess callback
        mGimbalEngine.enableCoreConnector();         // On confirmation, see onActionSuccess()
    }

    /** Disable Gimbal.
     */
    public void disableGimbal()
    {
        DebugLog.d();
        mUpdateUI = true;
        mGimbalEngine.disableCoreConnector();
    }

    public GimbalGeofenceState getGeofenceState()
    {
        return mGimbalEngine != null ? mGimbalEngine.getGeofenceState() : null;
    }

    /**
     * Return Interest enabled(true) | disabled (false).
     * @return Interest enabled(true) | disabled (false).
     */
    public boolean isInterestsEnabled()
    {
        return mGimbalEngine.isInterestsPermissionEnabled();
    }

    /** Launch Gimbal Permissions UI.
     */
    public void showGimbalUpdatePermissions()
    {
        mGimbalEngine.showUpdatePermissionsUI();
    }

    /**
     * Show the list of local Gimbal Events.
     */
    public void showLocalHistory()
    {
        mHostActivity.startActivity(new Intent(mHostActivity, GimbalEventListActivity.class));
    }
    /**
     * Show all private places.
     */
    public void showPrivatePlaces()
    {
        mGimbalEngine.getPrivatePlaces();
    }

    /** Create new private place.
     * @param placeData place data.
     */
    public void createPrivatePlace(GimbalPlaceData placeData)
    {
        mGimbalEngine.createPrivatePlace(placeData);
    }

    /**
     * Update private place
     * @param place place data.
     */
    public void updatePrivatePlace(Place place)
    {
        mGimbalEngine.updatePrivatePlace(place);
    }

    /** Delete private place
     * @param placeId place id.
     */
    public void deletePrivatePlace(long placeId)
    {
        mGimbalEngine.deletePrivatePlace(placeId);
    }

    /**
     * Retrieve customer interest profile
     */
    public void requestInterest()
    {
        mGimbalEngine.requestInterestProfile();
    }

    /**
     * Retrieve all Content history
     */
    public void requestContentHistory()
    {
        mGimbalEngine.requestContentEventHistory();
    }

    /**
     * List all private interest points
     */
    public void requestPvtInterestPoints()
    {
        mGimbalEngine.allPrivatePointsOfInterest();
    }

    /**
     * Fetch an Request Id's Name.
     * @param reqType Gimbal Request id.
     * @return request Name.
     */
    private String getRequestName(int reqType)
    {
        String requestName = null;
        switch (reqType)
        {
            case GimbalEngine.ACTION_ENABLE_GIMBAL:
                requestName = mHostActivity.getString(R.string.Gimbal_Request_Enable_Gimbal);
                break;
            case GimbalEngine.ACTION_DISABLE_GIMBAL:
                requestName = mHostActivity.getString(R.string.Gimbal_Request_Disable_Gimbal);
                break;
            case GimbalEngine.ACTION_DELETE_USERDATA:
                requestName = mHostActivity.getString(R.string.Gimbal_Request_Delete_User_Data);
                break;
            case GimbalEngine.ACTION_GET_INTEREST_PROFILE:
                requestName = mHostActivity.getString(R.string.Gimbal_Request_Interest_Profile);
                break;
            case GimbalEngine.ACTION_GET_CONTENT_EVENT_HISTORY:
                requestName = mHostActivity.getString(R.string.Gimbal_Request_Content_History);
                break;
            default:
                break;
        }
        return requestName;
    }

    /** Send an SMS message.
     * @param toNbr phone number.
     * @param msgText text message.
     */
    private void sendSMS(String toNbr, String msgText)
    {
        SmsManager smsMgr = SmsManager.getDefault();
        ArrayList<String> partsList = smsMgr.divideMessage(msgText);
        smsMgr.sendMultipartTextMessage(toNbr, null, partsList, null, null);
    }

    /**
     * Util method to send a handler msg to this Activity's (Main|Preview) Gimbal Event handler.
     * @param bundle initialized bundle of parameters.
     */
    private void sendUIHandlerMsg(Bundle bundle)
    {
        // Create UI message and set the data to be transferred through the message
        Message mesg = mGimbalEventHandler.obtainMessage(0);
        mesg.setData(bundle);
        // Send message to update UI log, status: Send
        mGimbalEventHandler.sendMessage(mesg);
    }

    /**
     * Determine if Gimbal is using Custom Opt-In message - from Gimbal.properties.
     *
     * @return true = use custom opt-in.
     */
    private boolean isUsingCustomOptInMessage()
    {
        return mGimbalAssets != null && mGimbalAssets.isCustomOptionIn();
    }

    /** Show Custom Opt-In Fragment.
     */
    private void showCustomOptInMessage()
    {
        ConfigJsonModuleData moduleData = AppConfigDataPrefs.getInstance(mHostActivity).getModuleConfigDataFromPrefsByDataType("GimbalMgr");
        String url = moduleData.configUrl;
        if (TextUtils.isEmpty(url)) // Use App Config Json Gimbal data
            url = SmartApplication.sAppCredentials.getConfigJsonGimbalData().mOptInUrl;
        DebugLog.d("mboId=" + moduleData.mboId, "url=" + url);

        GimbalOptInView gimbalFrag = GimbalOptInView.newInstance(url, moduleData.mboId);
        mHostActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.module_container, gimbalFrag, GimbalOptInView.GIMBAL_OPTIN_TAG)
                .addToBackStack(null)
                .commit();
    }

} // END public class GimbalManager
