/*
 * Drives one module from its id to a ready screen. start looks the module up in the app config,
 * then takes its config JSON from stored prefs, from bundled assets in stand-alone mode, or from
 * ConfigDownloadService, waiting for its broadcast under a timeout. loadContent fetches content on
 * a background thread, stores flex rows and their FlexModules entry, then reports through the
 * listener on the main thread. start fills mModuleData, mModuleId and mForceContent, which the
 * later steps read. The listener must be set before start to get the early events, which start
 * fires synchronously.
 */
package com.lormeno.mobileapp.modules;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.SmartIntentServiceBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads a module's config and content, then hands its ModuleContainerFragment to the listener;
 * the "GimbalMgr" module ends in the Gimbal settings screen.
 */
public class ModuleLoader {

    /**
     * The config service sends no broadcast when its download fails, so a missing answer after
     * this long (more than connect plus read timeout) counts as a failure.
     */
    public static final long CONFIG_DOWNLOAD_TIMEOUT_MS = 35000;

    private SmartModuleActivity mSmartActivity;
    private OnModuleLoaderStateChange mStateChangeListener;
    private ConfigJsonModuleData mModuleData;
    private String mModuleId;
    private boolean mForceContent;
    /**
     * Set only while a config download is awaited; unregisterConfigReceiver clears it, so a second
     * unregister does nothing.
     */
    private BroadcastReceiver mConfigReceiver;
    /**
     * Bound to the main looper, so the timeout runs on the main thread, where
     * LocalBroadcastManager also delivers the receiver's broadcast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * If no broadcast for this module arrives in time, stops listening and reports the download as
     * failed.
     */
    private final Runnable mDownloadTimeout = new Runnable() {
        @Override
        public void run() {
            unregisterConfigReceiver();
            notifyError(R.string.module_config_download_failed);
        }
    };

    public ModuleLoader(SmartModuleActivity activity) {
        mSmartActivity = activity;
    }

    public void setStateChangeListener(OnModuleLoaderStateChange listener) {
        mStateChangeListener = listener;
    }

    public void start(String moduleId, boolean forceContent) {
        if (DebugLog.isInDebugMode()) DebugLog.d("+++", "start()", moduleId, forceContent, "---");
        mModuleId = moduleId;
        mForceContent = forceContent;
        mModuleData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleConfigDataFromPrefsById(moduleId);
        // An id missing from the app config ends the run with only an error, before
        // onModuleLoaderStart is called.
        if (mModuleData == null) {
            notifyError(R.string.module_unknown);
            return;
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onModuleLoaderStart();
            mStateChangeListener.onModuleConfigDataReady(mModuleData);
        }
        // This data type needs no config or content, so the loader completes at once with the
        // settings fragment.
        if ("GimbalMgr".equals(mModuleData.dataType)) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onModuleLoaderComplete(new GimbalSettingsFragment());
            }
            return;
        }

        JSONObject configJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mModuleData.mboId);
        // A bundled config is tried only in stand-alone mode and only when none is stored yet. It
        // is then saved, so the next start finds it in prefs.
        if (configJO == null && SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
            configJO = loadBundledConfig();
        }
        if (configJO != null) {
            loadContent(new ConfigJsonDCMData(configJO, false));
        } else if (AppUtility.isValidString(mModuleData.configUrl)) {
            downloadConfig();
        } else {
            notifyError(R.string.module_config_download_failed);
        }
    }

    /**
     * Stores the module's config from assets/standalone as a downloaded one is; null when none
     * is bundled.
     */
    private JSONObject loadBundledConfig() {
        try {
            String json = FileIOUtils.readAssetTextFile(mSmartActivity,
                    ModuleFrontLoader.ASSET_STANDALONE_FOLDER + "/config_" + mModuleData.mboId + ".json");
            JSONObject configJO = new JSONObject(json);
            ModuleConfigJsonPrefs.getInstance(mSmartActivity).saveModuleConfigJson(mModuleData.mboId, json);
            return configJO;
        } catch (IOException | JSONException e) {
            DebugLog.ex(e, "No bundled config for " + mModuleData.mboId);
            return null;
        }
    }

    private void downloadConfig() {
        mConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other loaders may be downloading other modules' configs at the same time.
                if (!mModuleData.mboId.equals(intent.getStringExtra(SmartIntentServiceBase.EXTRA_MBO_ID))) {
                    return;
                }
                // The timeout is cancelled and the receiver removed first, so neither the timeout
                // nor another broadcast for this module drives this run again.
                mHandler.removeCallbacks(mDownloadTimeout);
                unregisterConfigReceiver();
                // The service has stored the config under the mboId before broadcasting it.
                JSONObject configJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mModuleData.mboId);
                // If no config object can be read after the broadcast, the run ends as a failed
                // download.
                if (configJO != null) {
                    loadContent(new ConfigJsonDCMData(configJO, false));
                } else {
                    notifyError(R.string.module_config_download_failed);
                }
            }
        };
        // The receiver is registered and the timeout posted before the service is asked, so a
        // quick answer is not missed.
        LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mConfigReceiver,
                new IntentFilter(ConfigDownloadService.DOWNLOAD_MODULE_CONFIG_JSON));
        mHandler.postDelayed(mDownloadTimeout, CONFIG_DOWNLOAD_TIMEOUT_MS);
        ConfigDownloadService.downloadConfigJson(mSmartActivity, mModuleData.configUrl, mModuleData.mboId);
    }

    private void unregisterConfigReceiver() {
        if (mConfigReceiver != null) {
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mConfigReceiver);
            mConfigReceiver = null;
        }
    }

    private void loadContent(final ConfigJsonDCMData configData) {
        final String mboId = mModuleData.mboId;
        // Content is fetched and stored off the main thread; onPostExecute then reports on the
        // main thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                ContentManager contentManager = new ContentManager(mSmartActivity, mboId, configData);
                ArrayList<ContentValues> rows = contentManager.getContent(null, mForceContent, true);
                // Null rows mean the table already holds the content, or there is none; after a
                // 304 the rows are the table's own.
                if (AppUtility.isValidArrayList(rows) && configData.dcmOptions != null
                        && contentManager.getHttpResponseCode() != HttpUtils.HTTP_RESPONSE_CODE_NOTMODIFIED) {
                    FlexModuleDataTable dataTable = new FlexModuleDataTable(mSmartActivity, mboId);
                    // Columns come from the config's fields before the rows are stored, so every
                    // configured field exists even if no row carries it.
                    // storeDCMContentsToDataTable then replaces the old rows in one transaction.
                    dataTable.createTableIfNotExists(configData.fields);
                    dataTable.storeDCMContentsToDataTable(rows);
                    // The module's entry records the config's last content update, the root node
                    // id and the retrieve URL, replacing any earlier entry.
                    FlexModulesTable.getInstance(mSmartActivity).insertOrUpdateFlexModule(mboId,
                            configData.generalData, contentManager.getRootNodeId(), configData.dcmOptions);
                }
                // Returned even when nothing was stored, so onPostExecute can act on a 304 or an
                // error code.
                return contentManager.getHttpResponseCode();
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                // A true result from HttpUtils.handleServerResponseCode ends the run here without
                // completing. Otherwise the listener gets the table-ready step, then a container
                // fragment for this mboId and module id.
                if (HttpUtils.handleServerResponseCode(mSmartActivity, mStateChangeListener, mModuleId, responseCode)) {
                    return;
                }
                if (mStateChangeListener != null) {
                    mStateChangeListener.onModuleContentTableReady();
                    mStateChangeListener.onModuleLoaderComplete(ModuleContainerFragment.newInstance(mboId, mModuleId));
                }
            }
        }.execute();
    }

    private void notifyError(int messageResId) {
        // The module id fills the message's format argument, so each error names the module it
        // failed for.
        String message = mSmartActivity.getString(messageResId, mModuleId);
        DebugLog.w(message);
        if (mStateChangeListener != null) {
            mStateChangeListener.onModuleLoaderError(message);
        }
    }
}
