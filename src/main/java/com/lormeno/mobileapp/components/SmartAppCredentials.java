/*
 * Process-wide singleton that reads the app configuration held by AppConfigDataPrefs and exposes
 * parts of it: feature flags, analytics and back-office settings, Gimbal and Cellforce enablement,
 * and the home module id. It also keeps device identifiers in the "RegistrationPrefs" preferences
 * file. The MDG is generated on first construction, and callers set the MUG. It drives GCM
 * registration and then posts the registration id to the back-office URL. Construction starts a
 * background copy of the bundled locations database, and only after that copy succeeds do the city
 * and zip lists appear. GCM credentials, place lists and a found home module id are cached. The
 * other getters ask for the stored config on each call.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppFeaturesData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonGimbalData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartAppCredentials {

    /**
     * Set by the first getInstance call and never cleared, so the whole process shares one
     * instance.
     */
    private static SmartAppCredentials self  = null;
    private GCMCredentials             mGCMCredentials;
    private PlaceAutoCompleteCredentials mPlaceCredentials;
    private Context                    mAppContext;
    private AppConfigDataPrefs   mAppConfigDataPrefs;
    /**
     * Created eagerly but empty; the home module id is resolved only on first request.
     */
    private HomeModuleIds              mHSIds = new HomeModuleIds();

    private SmartAppCredentials(Context appContext){
        super();
        // Keeps only the application context, so the singleton does not hold on to whatever
        // activity or service was passed in.
        mAppContext = appContext.getApplicationContext();
        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mAppContext);
        // Runs on every construction but writes a new MDG only when none is stored.
        this.setMDG();
        // Starts the copy on an AsyncTask, so the constructor returns before the database and the
        // place lists are ready.
        this.copyLocationsDbIfNotExist(true);
    }
    
    public static SmartAppCredentials getInstance(Context appContext){
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if(self == null){
            self = new SmartAppCredentials(appContext);
        }
        
        return self;
    }

    // /////////////////////////////////////////////////////////////
    // ConfigJsonAppFeaturesData
    public ConfigJsonAppFeaturesData getAppFeatureData(){
        AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();

        // Expects stored config with feature data present; unlike hasFlyout, no null check is made
        // on the way.
        return appConfigJsonData.appFeaturesConfigData;
    }
    
    public boolean isStandAloneModeEnabled(){
        return this.getAppFeatureData().standAloneMode;
    }
    
    public boolean hasFlyout(){
        // Defaults to false when the config, its application data or its inner config data is
        // missing.
        boolean hasFlyout = false;
        
        AndroidAppConfigJsonData appConfig = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        if(appConfig != null && appConfig.applicationConfigData != null && appConfig.applicationConfigData.configData != null){
            hasFlyout = appConfig.applicationConfigData.configData.hasFlyout;
        }

        return hasFlyout;
    }
    
    // /////////////////////////////////////////////////////////////
    // AnalyticsCredentials
    public class AnalyticsCredentials {
        public final String  mProvider;
        public final String  mKey;
        public final boolean mEnabled;

        public AnalyticsCredentials(ConfigJsonApplicationConfigData applicationConfigData) {
            mProvider = applicationConfigData.analyticsProvider;
            mKey = applicationConfigData.analyticsKey;
            mEnabled = applicationConfigData.analyticsEnabled;
        }
    }

    public AnalyticsCredentials getAnalyticsCredentials() {
        AnalyticsCredentials analyticsCredentials = null;
        AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        // Returns null when the config has no application data, so callers must check the result.
        if(appConfigJsonData.applicationConfigData != null){
            analyticsCredentials = new AnalyticsCredentials(appConfigJsonData.applicationConfigData.configData);
        }

        return analyticsCredentials;
    }

    // /////////////////////////////////////////////////////////////
    // BackOfficeCredentials
    public class BackOfficeCredentials {
        public String backOfficePackageId;
        public String backOfficeURL;
        public String backOfficeGCMRegistrationURL;
        public String compileMode;       
        public String appScheme;

        public BackOfficeCredentials(ConfigJsonApplicationConfigData applicationConfigData) {
            backOfficePackageId = applicationConfigData.backOfficePackageId;
            backOfficeURL = applicationConfigData.backOfficeURL;
            backOfficeGCMRegistrationURL = applicationConfigData.backOfficeGCMRegistrationURL;
            compileMode = applicationConfigData.compileMode;
            // Derived from the package id with the dots removed, e.g. "com.example.app" becomes
            // "comexampleapp"; an invalid package id is kept unchanged.
            appScheme = applicationConfigData.backOfficePackageId;
            if(AppUtility.isValidString(appScheme)){
                appScheme = appScheme.replace(".", "");
            }
        }
    }

    public BackOfficeCredentials getBackOfficeCredentials() {
        AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        // Builds a fresh object from the current config on every call; nothing is cached.
        return new BackOfficeCredentials(appConfigJsonData.applicationConfigData.configData);
    }

    // ////////////////////////////////////////////////////////////////
    // MDG and MUG
    public String getMDG() {
        return ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MDG", "RegistrationPrefs");
    }

    private void setMDG() {
        String valueString = this.getMDG();
        boolean validMDGString = AppUtility.isValidString(valueString);
        // Generating only when the stored value is not valid keeps the MDG stable across launches
        // once it has been saved.
        if(validMDGString==false){
            this.generateAndSaveMDG();
        }
    }
    
    public String getMUG() {
        return ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MUG", "RegistrationPrefs");
    }

    public void setMUG(String mug) {
        SharedPreferences devicePrefs = mAppContext.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = devicePrefs.edit();
        prefEditor.putString("MUG", mug);
        // commit writes the preference synchronously before returning.
        prefEditor.commit();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // GCMCredentials
    public class GCMCredentials {
        public String mGCMSenderId;
        public String mGCMRegistrationId;

        public GCMCredentials() {
            mGCMSenderId = null;
            mGCMRegistrationId = null;

            AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
            if(appConfigJsonData != null){
                // The sender id stays null when no config is stored, which later makes
                // isGimbalEnabledInApp return false.
                mGCMSenderId = appConfigJsonData.applicationConfigData.configData.gcmSenderId;
            }
        }

        public void setRegistrationValues(boolean registered, String registrationID) {
            // The registration id is kept only in memory, while the registered-on-server flag is
            // persisted through GCMRegistrar.
            mGCMRegistrationId = registrationID;
            GCMRegistrar.setRegisteredOnServer(mAppContext, registered);
        }

        public boolean gcmRegistered() {
            // Counts as registered if either the local GCM registration or the server-side flag is
            // set.
            return (GCMRegistrar.isRegistered(mAppContext) || GCMRegistrar.isRegisteredOnServer(mAppContext));
        }
    }

    public GCMCredentials getGCMCredentials() {
        if (mGCMCredentials == null) {
            mGCMCredentials = new GCMCredentials();
        }
        return mGCMCredentials;
    }

    public void setGCMRegistered(boolean registered, String registrationID) {
        // Makes sure mGCMCredentials exists before it is dereferenced on the next line.
        this.getGCMCredentials();
        mGCMCredentials.setRegistrationValues(registered, registrationID);
    }

    /**
     * Register GCM
     */

    public boolean registerGCMService() {
        boolean success = false;
        this.getGCMCredentials();
        boolean gcmRegistered = mGCMCredentials.gcmRegistered();
        try {
            // Skips all device checks and the register request when GCM already reports a
            // registration.
            if (!gcmRegistered) {
                GCMRegistrar.checkDevice(mAppContext);
                GCMRegistrar.checkManifest(mAppContext);
                mGCMCredentials.mGCMRegistrationId = GCMRegistrar.getRegistrationId(mAppContext);
                // GCMRegistrar returns an empty string when no id is stored; in that case a
                // register request is sent with the configured sender id, and the new id arrives
                // later, outside this method.
                if (mGCMCredentials.mGCMRegistrationId.isEmpty()) {
                    GCMRegistrar.register(mAppContext, mGCMCredentials.mGCMSenderId);
                }
                else {
                    DebugLog.v("Already registered");
                }
            }
            // Reached both when a request was sent and when registration already existed, so true
            // means only that no GCM support error occurred.
            success = true;
        }
        catch (UnsupportedOperationException me) {
            DebugLog.ex(me, "This device does not support GCM.");
        }
        return success;
    }

    /**
     * Do this once GCM is registered
     */

    public void registerMCDbackOfficeAfterGCMRegistered() {

        BackOfficeCredentials mcdCredentials = getBackOfficeCredentials();

        HttpClient httpclient;
        HttpResponse response;

        httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(mcdCredentials.backOfficeGCMRegistrationURL);
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Content-type", "application/json" + " encoding=utf-8");

        try {
            JSONObject appObj = new JSONObject();
            appObj.put("type", "Application");
            appObj.put("packageId", mcdCredentials.backOfficePackageId);

            JSONObject pObj = new JSONObject();
            pObj.put("name", "Android");

            JSONObject obj = new JSONObject();
            obj.put("allowPush", true);
            // Reads mGCMCredentials directly, so GCM credentials must have been created earlier,
            // for example through registerGCMService or setGCMRegistered.
            obj.put("deviceId", mGCMCredentials.mGCMRegistrationId);
            obj.put("deviceUDID", Build.MODEL);
            obj.put("oSVersion", Build.VERSION.RELEASE);
            obj.put("platformType", pObj);
            obj.put("application", appObj);
            obj.put("compileMode", mcdCredentials.compileMode);
            httppost.setEntity(new StringEntity(obj.toString()));

            // Runs the request synchronously and blocks the calling thread until the server
            // answers or the call fails.
            response = httpclient.execute(httppost);

            DebugLog.d("response=", "" + response);
            if (response == null) {
                DebugLog.d("Registration Failure Maybe");
            }
        }
        catch (JSONException e) {
            // JSON, protocol and I/O failures are logged only, so the caller gets no signal that
            // the registration post failed.
            DebugLog.e(e);
        }
        catch (ClientProtocolException e) {
            DebugLog.e(e);
        }
        catch (IOException e) {
            DebugLog.e(e);
        }

    }

    // ///////////////////////////////////////////////////////////////////////////
    // class ConfigJsonGimbalData
    public boolean isGimbalEnabledInApp() {
        this.getGCMCredentials();
        // Both conditions are needed: with no valid sender id the result is false whatever the
        // Gimbal config flag says.
        if (AppUtility.isValidString(mGCMCredentials.mGCMSenderId)) {
            ConfigJsonGimbalData gimbalConfigData = this.getConfigJsonGimbalData();
            if (gimbalConfigData != null) {
                return gimbalConfigData.mEnabled;
            }
        }
        return false;
    }

    public ConfigJsonGimbalData getConfigJsonGimbalData(){
        AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        
        return appConfigJsonData.appFeaturesConfigData.mGimbalConfigData;
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // class CellforceConfigData
    public boolean isCellforceEnabledInApp() {
        BackOfficeCredentials backOfficeCredentials = this.getBackOfficeCredentials();
        // Cellforce counts as enabled only when a valid back-office package id exists and the
        // Cellforce config flag is set.
        if (backOfficeCredentials != null && AppUtility.isValidString(backOfficeCredentials.backOfficePackageId)) {
            ConfigJsonCellforceData configJsonCellForceData = this.getCellforceConfigData();
            if(configJsonCellForceData != null){
                return configJsonCellForceData.mEnabled;
            }
        }
        return false;
    }
    
    public ConfigJsonCellforceData getCellforceConfigData(){
        AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        
        return appConfigJsonData.appFeaturesConfigData.mCellforceConfigData;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // private methods
    private void generateAndSaveMDG() {
        // The hash input is a fixed prefix joined with the device id, so the same device yields
        // the same MDG.
        String mdg = AppUtility.generateHash("mobilesmith-android" +
                AppUtility.generateDeviceId(mAppContext), null);

        SharedPreferences devicePrefs = mAppContext.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = devicePrefs.edit();
        // The generated value is logged only in debug mode.
        if(DebugLog.isInDebugMode()){
            DebugLog.d("MDG" , mdg);
        }
        prefEditor.putString("MDG", mdg);
        prefEditor.commit();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Places
    public class PlaceAutoCompleteCredentials{
        public ArrayList<String> mCityList;
        public ArrayList<String> mZipList;
        
        public PlaceAutoCompleteCredentials(){
            LocationsDbOpenHelper locationsDbOpenHelper = new LocationsDbOpenHelper(mAppContext);
            
            // Both lists are loaded once, when this object is built, from the copied locations
            // database.
            mCityList = locationsDbOpenHelper.matchCities(null);
            mZipList = locationsDbOpenHelper.matchZipcodes(null);
        }
    }
    
    public ArrayList<String> getCityList(){
        // Returns null until the database copy has finished successfully and the place lists have
        // been built.
        return (mPlaceCredentials != null) ? mPlaceCredentials.mCityList : null;
    }
    
    public ArrayList<String> getZipList(){
        return (mPlaceCredentials != null) ? mPlaceCredentials.mZipList : null;
    }
    
    public void copyLocationsDbIfNotExist(boolean asyncTask){
        if(asyncTask){
            new CopyLocationsDbTask().execute();
        }
        else{
            this.doCopyLocationsDb();
        }
    }
    
    private class CopyLocationsDbTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Returns "OK" or the IOException message; onPostExecute does nothing more with it
            // than the base class does.
            return SmartAppCredentials.this.doCopyLocationsDb();
        }
        
        @Override
        protected void onPostExecute(String copyCase) {
            super.onPostExecute(copyCase);
        }
    }
    
    private String doCopyLocationsDb(){
        // "OK" is the success marker; a copy failure replaces it with the exception message, so an
        // exception with a null message also counts as failure.
        String err = "OK";
        boolean destDbExists = DatabaseUtilities.doesDatabaseExist(mAppContext, "locations.sqlite");
        // Copies only when the database is missing, so an existing copy is never overwritten.
        if(!destDbExists){
            try {
                DatabaseUtilities.copyDatabaseToAppData(mAppContext, "locations.sqlite");
            }
            catch (IOException e) {
                err = e.getMessage();
                DebugLog.e(e);
            }
        }
        
        // Place lists are built at most once, and only when the database already existed or was
        // just copied without error.
        if("OK".equals(err) && mPlaceCredentials == null){
            mPlaceCredentials = new PlaceAutoCompleteCredentials();
        }
        
        return err;
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // Home Screen Module ID
    public String getHomeScreenModuleId(){
        return mHSIds.getHomeModuleId();
    }
    
    private class HomeModuleIds{
        private String mHomeModuleId;
        
        public String getHomeModuleId() {
            
            // Caches the id once found; if no source yields one, the lookup is repeated on the
            // next call.
            if(mHomeModuleId == null){
                AndroidAppConfigJsonData appConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
                if(appConfigJsonData != null){
                    // Priority is the first tab, then the flyout default module when hasFlyout is
                    // set, then the first module; e.g. with no tabs and hasFlyout true, the flyout
                    // default id is used.
                    if(appConfigJsonData.tabsConfigData != null && appConfigJsonData.tabsConfigData.length > 0){
                        mHomeModuleId = appConfigJsonData.tabsConfigData[0].id;
                    }
                    else if(appConfigJsonData.applicationConfigData.configData != null && appConfigJsonData.applicationConfigData.configData.hasFlyout){
                        mHomeModuleId = appConfigJsonData.applicationConfigData.configData.flyoutDefaultModuleID;
                    }
                    else if(appConfigJsonData.modulesConfigData != null && appConfigJsonData.modulesConfigData.length > 0){
                        mHomeModuleId = appConfigJsonData.modulesConfigData[0].id;
                    }
                }
            }
            
            return mHomeModuleId;
        }
    }
    
    
}
