/*
 * Wraps the context SDK's core, place and interests connectors behind one process-wide instance
 * that an activity drives. Each public request starts an asynchronous SDK call and reports back
 * through OnGimbalEvents, tagging success and failure with an ACTION_ code so that one listener
 * can tell the results apart. Enabling registers place, interest and content listeners; disabling
 * deletes user data and only then unregisters them. The static start and stop helpers are also
 * called by GimbalEventService, and the public static lists hold the last fetched private places
 * and points of interest.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Activity;
import android.content.Context;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.ContextCoreConnector;
import com.dorrizo.usercontext.ContextCoreConnectorFactory;
import com.dorrizo.usercontext.ContextCoreStatus;
import com.dorrizo.usercontext.ContextInterestsConnector;
import com.dorrizo.usercontext.ContextInterestsConnectorFactory;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.ContextPushNotificationsConnector;
import com.dorrizo.usercontext.InterestChangeListener;
import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;
import com.dorrizo.usercontext.protocol.profile.Profile;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPlaceData;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

public class GimbalEngine {

    /**
     * Codes passed as the action argument of OnGimbalEvents; each request method reports under its
     * own code, so the values must stay distinct.
     */
    public static final int ACTION_SHOW_UPDATE_PERMISSIONS_UI=0;
    public static final int ACTION_ENABLE_GIMBAL=1;
    public static final int ACTION_DISABLE_GIMBAL=2;
    public static final int ACTION_DELETE_USERDATA=3;
    public static final int ACTION_GET_INTEREST_PROFILE=4;
    public static final int ACTION_GET_CONTENT_EVENT_HISTORY=5;
    public static final int ACTION_RETRIEVE_PRIVATE_PLACES=6;
    public static final int ACTION_CREATE_PRIVATE_PLACE=7;
    public static final int ACTION_UPDATE_PRIVATE_PLACE=8;
    public static final int ACTION_DELETE_PRIVATE_PLACE=9;
    public static final int ACTION_SHOW_PLACE_EVENT=10;
    public static final int ACTION_SHOW_CONTENT_EVENT=11;
    public static final int ACTION_PVT_INTEREST_POINTS=12;

    /**
     * Assigned by a successful getPrivatePlaces and then updated by successful create and delete
     * calls; null until the first successful fetch.
     */
    public static List<Place> sPvtPlaceList=null;
    public static List<PrivatePointOfInterest> sPvtInterestPointList=null;

    /**
     * Set to true only after startListenContentEvents has added a content listener, and cleared by
     * stopListenContentEvents.
     */
    public static boolean sListeningContentEvents=false;

    private static GimbalEngine self=null;

    /**
     * The first call's activity and listener are kept. Later calls return the same instance and
     * ignore both arguments, so a new activity has to be set through setCurrentActivity.
     */
    public static GimbalEngine getInstance(Activity activity,OnGimbalEvents actionListener){
        if(self==null){
            self=new GimbalEngine(activity, actionListener);
        }
        return self;
    }

    private ContextCoreConnector mCoreConnector;
    private Activity mActivity;
    /**
     * The place and interests connectors are created lazily from mActivity. Methods that use them
     * without a null check depend on an earlier call having created them.
     */
    private ContextPlaceConnector mPlaceConnector;
    private ContextInterestsConnector mInterestsConnector;
    /**
     * Created or refreshed by getGeofenceState.
     */
    private GimbalGeofenceState mGeofenceState;
    private OnGimbalEvents mGimbalActionListener;

    private GimbalEngine(Activity activity,OnGimbalEvents actionListener){

        mActivity = activity;
        mGimbalActionListener = actionListener;

        //get the connector
        mCoreConnector = ContextCoreConnectorFactory.get(mActivity);
    }


    /**
     * Failure is reported to the listener under ACTION_SHOW_UPDATE_PERMISSIONS_UI; success is only
     * logged.
     */
    public void showUpdatePermissionsUI(){
        mCoreConnector.showUpdatePermissionsUI(mActivity, new Callback<Void>() {
            @Override
            public void success(Void result) {
                DebugLog.d("Gimbal permission settings exit ok");
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                mGimbalActionListener.onActionFailure(ACTION_SHOW_UPDATE_PERMISSIONS_UI,errorCode, errorMessage);
            }
        });
    }

    /**
     * Updates both this engine's activity, which is used for later connector creation and enable
     * calls, and the core connector's activity.
     */
    public void setCurrentActivity(Activity activity){
        mActivity=activity;
        mCoreConnector.setCurrentActivity(mActivity);
    }

    public boolean isCoreConnectorEnabled(){
        return mCoreConnector.isPermissionEnabled();
    }

    /**
     * Returns null only when there is no core connector; otherwise GimbalUtils combines the status
     * code and message.
     */
    public String getContextCoreStatusMessage(){
        String msg=null;
        if(mCoreConnector!=null){
            ContextCoreStatus status=mCoreConnector.getStatus();
            msg=GimbalUtils.formStatusMessage(status.getStatusCode(), status.getStatusMessage());
        }

        return msg;
    }

    /**
     * If permission is already enabled, nothing happens and no listener callback fires. After a
     * successful enable, enableGimbalSuccess(true) registers the listeners and reports
     * ACTION_ENABLE_GIMBAL.
     */
    public void enableCoreConnector(){
        boolean permEnabled=mCoreConnector.isPermissionEnabled();
        if(!permEnabled){
            mCoreConnector.enable(mActivity, new Callback<Void>() {
                @Override
                public void success(Void result) {
                    DebugLog.d();

                    enableGimbalSuccess(true);
                }

                @Override
                public void failure(int errorCode, String errorMessage) {
                    DebugLog.d("errCode="+errorCode);
                    mGimbalActionListener.onActionFailure(ACTION_ENABLE_GIMBAL, errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * The place and interests connectors are made here if still null, so that disable removes the
     * listeners from them. Place monitoring is requested here (true), unlike the background
     * service. The listener receives justEnabled as the result.
     */
    public void enableGimbalSuccess(boolean justEnabled){
        if(mPlaceConnector==null)
            mPlaceConnector=ContextPlaceConnectorFactory.get(mActivity);
        if(mInterestsConnector==null)
            mInterestsConnector=ContextInterestsConnectorFactory.get(mActivity);
        // mGeofenceState is passed by value. If it is null, the helper builds a local state object
        // that is not stored back into this field.
        startListenPlaceEvents(mActivity, mPlaceConnector, mPlaceEventListener, mConnectorPermChangeListener,
                mGeofenceState,true);
        startListenInterestsEvents(mActivity, mInterestsConnector, mInterestChangeListener);

        // Also registers for push messages when a sender id is configured.
        startListenContentEvents(mActivity, mCoreConnector, mContentListener);

        mGimbalActionListener.onActionSuccess(ACTION_ENABLE_GIMBAL, justEnabled);
    }

    /**
     * All user data is deleted first. Only on success are the listeners removed and
     * ACTION_DISABLE_GIMBAL reported with a null result, so after a failure the listeners stay
     * registered.
     */
    public void disableCoreConnector(){

        mCoreConnector.deleteAllUserData(new Callback<Void>() {

            @Override
            public void success(Void result) {
                DebugLog.d();
                // The helpers skip connectors that are still null, for example when gimbal was
                // never enabled.
                stopListenPlaceEvents(mPlaceConnector,mPlaceEventListener, mConnectorPermChangeListener);
                stopListenInterestsEvents(mInterestsConnector, mInterestChangeListener);
                stopListenContentEvents(mCoreConnector, mContentListener);
                mGimbalActionListener.onActionSuccess(ACTION_DISABLE_GIMBAL, null);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                DebugLog.d();
                mGimbalActionListener.onActionFailure(ACTION_DISABLE_GIMBAL, errorCode, errorMessage);
            }
        });
    }

    /**
     * Creates the place connector if needed, then builds the state once and refreshes it on every
     * later call, so callers always get the same object holding current values.
     */
    public GimbalGeofenceState getGeofenceState(){

        if(mPlaceConnector==null){
            mPlaceConnector=ContextPlaceConnectorFactory.get(mActivity);
        }

        if(mGeofenceState==null){
            mGeofenceState= new GimbalGeofenceState(mPlaceConnector);
        }else{
            mGeofenceState.updateGimbalGeofenceState(mPlaceConnector);
        }

        return mGeofenceState;
    }

    /**
     * Creating the connector here also lets requestInterestProfile run after this call.
     */
    public boolean isInterestsPermissionEnabled(){
        if(mInterestsConnector==null){
            mInterestsConnector=ContextInterestsConnectorFactory.get(mActivity);
        }

        return mInterestsConnector.isPermissionEnabled();
    }

    /**
     * Needs mInterestsConnector, which only enableGimbalSuccess or isInterestsPermissionEnabled
     * creates. The Profile is passed to the listener as the result.
     */
    public void requestInterestProfile(){
        mInterestsConnector.requestProfile(new Callback<Profile>() {
            @Override
            public void success(Profile profile) {
                mGimbalActionListener.onActionSuccess(ACTION_GET_INTEREST_PROFILE, profile);
            }

            @Override
            public void failure(int statusCode, String errorMessage) {
                mGimbalActionListener.onActionFailure(ACTION_GET_INTEREST_PROFILE, statusCode, errorMessage);
            }
        });
    }

    public void requestContentEventHistory(){

        // The history list is passed to the listener as the result of
        // ACTION_GET_CONTENT_EVENT_HISTORY.
        mCoreConnector.requestContentHistory(new Callback<List<ContentDescriptorHistory>>() {

            @Override
            public void success(List<ContentDescriptorHistory> history) {
                mGimbalActionListener.onActionSuccess(ACTION_GET_CONTENT_EVENT_HISTORY, history);
            }

            @Override
            public void failure(int statusCode, String errorMessage) {
                mGimbalActionListener.onActionFailure(ACTION_GET_CONTENT_EVENT_HISTORY, statusCode, errorMessage);
            }
        });
    }

    public void getPrivatePlaces(){
        if(mPlaceConnector==null)
            mPlaceConnector=ContextPlaceConnectorFactory.get(mActivity);

        // The fetched list replaces sPvtPlaceList, and the listener gets a null result, so it must
        // read the static list.
        mPlaceConnector.allPlaces(new Callback<List<Place>>() {
            @Override
            public void success(List<Place> pvtPlaceList) {
                sPvtPlaceList=pvtPlaceList;
                mGimbalActionListener.onActionSuccess(ACTION_RETRIEVE_PRIVATE_PLACES, null);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                mGimbalActionListener.onActionFailure(ACTION_RETRIEVE_PRIVATE_PLACES, errorCode, errorMessage);
            }
        });
    }

    /**
     * Copies the centre and radius from the form data into a circular geofence attached to the new
     * Place. This relies on mPlaceConnector already existing.
     */
    public void createPrivatePlace(GimbalPlaceData newPrivatePlace){

        newPrivatePlace.logSelf();

        GeoFenceCircle geoFenceCircle = new GeoFenceCircle();
        geoFenceCircle.setLatitude(newPrivatePlace.mLatitude);
        geoFenceCircle.setLongitude(newPrivatePlace.mLongitude);
        geoFenceCircle.setRadius(newPrivatePlace.mRadius);

        Place newPlace=newPrivatePlace.createPlaceObj();
        newPlace.setGeoFence(geoFenceCircle);

        mPlaceConnector.createPlace(newPlace, new Callback<Place>() {

            @Override
            public void success(Place newPlace) {
                // Appends the Place returned by the callback, so later deletes can match it by
                // getId. The cached list has to exist already, which means getPrivatePlaces must
                // have succeeded first.
                sPvtPlaceList.add(newPlace);
                mGimbalActionListener.onActionSuccess(ACTION_CREATE_PRIVATE_PLACE, newPlace);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                mGimbalActionListener.onActionFailure(ACTION_CREATE_PRIVATE_PLACE, errorCode, errorMessage);
            }
        });
    }

    /**
     * The cached list is not changed here; the listener receives the updated Place.
     */
    public void updatePrivatePlace(Place existPlace){
        mPlaceConnector.updatePlace(existPlace, new Callback<Place>() {

            @Override
            public void success(Place updatedPlace) {
                mGimbalActionListener.onActionSuccess(ACTION_UPDATE_PRIVATE_PLACE, updatedPlace);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                mGimbalActionListener.onActionFailure(ACTION_UPDATE_PRIVATE_PLACE, errorCode, errorMessage);
            }
        });
    }

    /**
     * Each success callback uses the id of its own request.
     */
    public void deletePrivatePlace(final long placeId){

        mPlaceConnector.deletePlace(placeId,new Callback<Void>() {
            @Override
            public void success(Void result) {

                // Removes only the first entry whose id matches and then stops, so the index shift
                // caused by remove does not matter. If the list is null or has no match, only the
                // listener is told. The id reaches the listener boxed as a Long.
                if(sPvtPlaceList!=null&&sPvtPlaceList.size()>0){
                    for(int i=0;i<sPvtPlaceList.size();i++){
                        if(placeId==sPvtPlaceList.get(i).getId()){
                            sPvtPlaceList.remove(i);
                            break;
                        }
                    }
                }

                mGimbalActionListener.onActionSuccess(ACTION_DELETE_PRIVATE_PLACE, placeId);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                mGimbalActionListener.onActionFailure(ACTION_DELETE_PRIVATE_PLACE, errorCode, errorMessage);
            }
        });
    }

    /**
     * On success the list is both cached and passed to the listener; on failure the cache is set
     * to null.
     */
    public void allPrivatePointsOfInterest(){
        mPlaceConnector.allPrivatePointsOfInterest(new Callback<List<PrivatePointOfInterest>>() {
            @Override
            public void success(List<PrivatePointOfInterest> list) {

                sPvtInterestPointList =  list;

                mGimbalActionListener.onActionSuccess(ACTION_PVT_INTEREST_POINTS, list);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                sPvtInterestPointList = null;
                mGimbalActionListener.onActionFailure(ACTION_PVT_INTEREST_POINTS, errorCode, errorMessage);
            }
        });
    }


    /**
     * These listener fields forward SDK events to mGimbalActionListener. They are fields so that
     * the same instances are passed to both the add and the remove calls.
     */
    private PlaceEventListener mPlaceEventListener = new PlaceEventListener() {
        @Override
        public void placeEvent(PlaceEvent placeEvent) {
            mGimbalActionListener.onPlaceEventReceived(placeEvent);
        }
    };

    private ConnectorPermissionChangeListener mConnectorPermChangeListener=new ConnectorPermissionChangeListener() {
        @Override
        public void permissionChanged(Boolean enabled) {
            DebugLog.d( "enabled="+enabled);
            mGimbalActionListener.onPlacePermissionChange(enabled);
        }
    };


    /**
     * Static so the background service can register itself as the listeners. A null connector or
     * null state is replaced by a local one for this call only. With monitorPlaceState true, the
     * connector is asked to monitor places when allowed; the service passes false. The geofence
     * state is then created or refreshed and logged.
     */
    public static void startListenPlaceEvents(Context context,ContextPlaceConnector placeConnector, PlaceEventListener placeEventListener,
                                              ConnectorPermissionChangeListener permChangeListener,
                                              GimbalGeofenceState geofenceState,boolean monitorPlaceState){

        DebugLog.d();

        if(placeConnector==null)
            placeConnector=ContextPlaceConnectorFactory.get(context);

        placeConnector.addPlaceEventListener(placeEventListener);

        if(permChangeListener!=null)
            placeConnector.addConnectorPermissionChangeListener(permChangeListener);

        if(monitorPlaceState)
            placeConnector.monitorPlacesWhenAllowed();

        if(geofenceState==null){
            geofenceState= new GimbalGeofenceState(placeConnector);
        }else{
            geofenceState.updateGimbalGeofenceState(placeConnector);
        }

        geofenceState.debugLog();
    }


    /**
     * Removes both listeners and turns off both the when-allowed and the background place
     * monitoring; a null connector is skipped.
     */
    public static void stopListenPlaceEvents(ContextPlaceConnector placeConnector, PlaceEventListener placeEventListener, ConnectorPermissionChangeListener permChangeListener){
        DebugLog.d();
        if(placeConnector!=null){
            placeConnector.removePlaceEventListener(placeEventListener);
            placeConnector.removeConnectorPermissionChangeListener(permChangeListener);
            placeConnector.dontMonitorPlacesWhenAllowed();
            placeConnector.dontMonitorPlacesInBackground();
        }
    }


    /**
     * start listening for push notifications for Apps/Campaigns
     */
    public static  void startListenContentEvents(Context context, ContextCoreConnector coreConnector, ContentListener contentListener){

        // Cleared first, so the flag stays false if any step below throws before the listener is
        // added.
        sListeningContentEvents=false;

        //register for Google Cloud Messaging
        String gcmSenderId=SmartApplication.sAppCredentials.getGCMCredentials().mGCMSenderId;
        DebugLog.d("gcmSenderId="+gcmSenderId);

        if(AppUtility.isValidString(gcmSenderId)){
            ContextPushNotificationsConnector.registerForRemoteNotification(context, gcmSenderId);
        }

        coreConnector.addContentListener(contentListener);

        sListeningContentEvents=true;

        DebugLog.d("sListeningContentEvents="+sListeningContentEvents);

    }

    /*
     * stop listen for Push notification for Apps/Campaigns
     */
    public static void stopListenContentEvents(ContextCoreConnector coreConnector,ContentListener contentListener){
        DebugLog.d();
        // With a null connector the flag is left unchanged.
        if(coreConnector!=null){
            coreConnector.removeContentListener(contentListener);

            sListeningContentEvents=false;
        }
    }

    private ContentListener mContentListener = new ContentListener(){

        @Override
        public void contentEvent(ContentEvent contentEvent) {
            mGimbalActionListener.onContentEventReceived(contentEvent);
        }
    };

    /*
     * Listen for interest profile change
     */
    public static void startListenInterestsEvents(Context context,ContextInterestsConnector interestsConnector, InterestChangeListener interestChangeListener){
        DebugLog.d();

        if(interestsConnector==null){
            interestsConnector=ContextInterestsConnectorFactory.get(context);
        }

        interestsConnector.addInterestChangeListener(interestChangeListener);
    }

    /*
     * stop listen for Interest change
     */
    public static void stopListenInterestsEvents(ContextInterestsConnector interestsConnector, InterestChangeListener interestChangeListener){
        DebugLog.d();

        if(interestsConnector!=null){
            interestsConnector.removeInterestChangeListener(interestChangeListener);
        }
    }

    /**
     * A field so that the same instance is given to both addInterestChangeListener and
     * removeInterestChangeListener.
     */
    private InterestChangeListener mInterestChangeListener=new InterestChangeListener() {
        @Override
        public void interestChanged(Profile profile) {
        }
    };

    /**
     * Callbacks that the engine's owner implements. The action is an ACTION_ code, and the result
     * type depends on it: Boolean for enable, null for disable and place retrieval, Profile, the
     * history list, a Place for create and update, a Long id for delete, and the point list.
     */
    public interface OnGimbalEvents{

        public void onActionFailure(int action, int errCode, String errMsg);

        public void onActionSuccess(int action, Object result);

        public void onPlaceEventReceived(PlaceEvent placeEvent);

        public void onContentEventReceived(ContentEvent contentEvent);

        public void onInterestChanged(Profile profileArg);

        public void onPlacePermissionChange(boolean enabled);


    }


}//class
