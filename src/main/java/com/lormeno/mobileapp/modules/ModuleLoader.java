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
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.SmartIntentServiceBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a module's config and content, then hands its ModuleContainerFragment to the listener.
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
    private BroadcastReceiver mConfigReceiver;
    private Handler mHandler = new Handler(Looper.getMainLooper());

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
        if (mModuleData == null) {
            notifyError(R.string.module_unknown);
            return;
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onModuleLoaderStart();
            mStateChangeListener.onModuleConfigDataReady(mModuleData);
        }

        JSONObject configJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mModuleData.mboId);
        if (configJO != null) {
            loadContent(new ConfigJsonDCMData(configJO, false));
        } else if (AppUtility.isValidString(mModuleData.configUrl)) {
            downloadConfig();
        } else {
            notifyError(R.string.module_config_download_failed);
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
                mHandler.removeCallbacks(mDownloadTimeout);
                unregisterConfigReceiver();
                // The service has stored the config under the mboId before broadcasting it.
                JSONObject configJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mModuleData.mboId);
                if (configJO != null) {
                    loadContent(new ConfigJsonDCMData(configJO, false));
                } else {
                    notifyError(R.string.module_config_download_failed);
                }
            }
        };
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
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                ContentManager contentManager = new ContentManager(mSmartActivity, mboId, configData);
                ArrayList<ContentValues> rows = contentManager.getContent(null, mForceContent, true);
                // Null rows mean the table already holds the content, or there is none.
                if (AppUtility.isValidArrayList(rows) && configData.dcmOptions != null) {
                    FlexModuleDataTable dataTable = new FlexModuleDataTable(mSmartActivity, mboId);
                    dataTable.createTableIfNotExists(configData.fields);
                    dataTable.storeDCMContentsToDataTable(rows);
                    FlexModulesTable.getInstance(mSmartActivity).insertOrUpdateFlexModule(mboId,
                            configData.generalData, contentManager.getRootNodeId(), configData.dcmOptions);
                }
                return contentManager.getHttpResponseCode();
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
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
        String message = mSmartActivity.getString(messageResId, mModuleId);
        DebugLog.w(message);
        if (mStateChangeListener != null) {
            mStateChangeListener.onModuleLoaderError(message);
        }
    }
}
