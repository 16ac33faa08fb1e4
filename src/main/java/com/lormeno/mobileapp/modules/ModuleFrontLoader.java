/*
 * Seeds local module tables from content bundled under the "standalone" assets folder while the
 * device is offline. startModuleFrontLoader builds per-module config and content file names and,
 * when offline, runs a ContentParserTask for each module, kept in a map by mboId so it can be
 * cancelled. The task reads the bundled config JSON and chooses flex or list handling by whether
 * the config has DCM options. Each handler fills its table through ContentManager only when that
 * table is empty or missing. One shared instance keeps the Context it was first created with.
 */
package com.lormeno.mobileapp.modules;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModuleFrontLoader {
    static final String ASSET_STANDALONE_FOLDER = "standalone";
    private static final boolean SHOULD_FRONT_LOAD_CONTENT = true;
    private static final boolean SHOULD_COPY_ASSET_FILES = false;

    /**
     * Positions of the three arguments passed to execute, in config file, content file, mboId
     * order.
     */
    private static final int PARAM_CONFIG_FILE = 0;
    private static final int PARAM_CONTENT_FILE = 1;
    private static final int PARAM_MBO_ID = 2;

    private static ModuleFrontLoader sSelf;

    private Context mContext;
    private AssetManager mAssetMgr;
    /**
     * Created lazily on the first offline task; finished tasks remove themselves in onPostExecute.
     */
    private HashMap<String, ContentParserTask> mTaskList;

    private ModuleFrontLoader(Context context) {
        mContext = context;
        mAssetMgr = context.getAssets();
    }

    /**
     * Only the first caller's Context is kept; contexts passed in later calls are ignored.
     */
    public static ModuleFrontLoader getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new ModuleFrontLoader(context);
        }

        return sSelf;
    }

    public void startModuleFrontLoader(ConfigJsonModuleData[] moduleDataArr) {
        for (ConfigJsonModuleData moduleData : moduleDataArr) {
            String mboId = moduleData.mboId;
            // For mboId "abc" the names are config_abc.json and content_abc.xml.
            String configFile = String.format("config_%s.json", mboId);
            String contentFile = String.format("content_%s.xml", mboId);

            moveAssetsToCache();

            // bundled content is only loaded when offline
            if (!AppUtility.isNetworkConnected(mContext)) {
                ContentParserTask task = new ContentParserTask();
                // Argument order must match the PARAM_* indices read in
                // doInBackground.
                task.execute(configFile, contentFile, mboId);

                if (mTaskList == null) {
                    mTaskList = new HashMap<>();
                }

                // A second call for the same mboId replaces the entry, so
                // cancelContentTaskForMboId then reaches only the newest task.
                mTaskList.put(mboId, task);
            }
        }
    }

    /**
     * Returns false when there is no map, no entry, or cancel fails; cancel(true) may interrupt a
     * task that is already running.
     */
    public boolean cancelContentTaskForMboId(String mboId) {
        boolean result = false;

        if (mTaskList != null) {
            if (mTaskList.containsKey(mboId)) {
                ContentParserTask task = mTaskList.get(mboId);

                if (task != null) {
                    result = task.cancel(true);
                }
            }
        }

        return result;
    }

    // copying asset files is not implemented
    private boolean moveAssetsToCache() {
        return false;
    }

    /**
     * Fills the flex table only when it is empty or missing. It passes a null URL so
     * ContentManager uses the config's retrieve URL, then records the module and its root node id
     * in FlexModulesTable even if no rows were parsed.
     */
    private void parseFlexModuleContent(ConfigJsonDCMData configData, String mboId) {
        FlexModuleDataTable dataTable = new FlexModuleDataTable(mContext, mboId);

        if (dataTable.isEmptyOrNotExists()) {
            dataTable.createTableIfNotExists(configData.fields);
            ContentManager contentManager = new ContentManager(mContext, mboId, configData);
            ArrayList<ContentValues> valuesAL = contentManager.getContent(null, false, true);

            if (AppUtility.isValidArrayList(valuesAL)) {
                dataTable.storeDCMContentsToDataTable(valuesAL);
            }

            String rootNodeId = contentManager.getRootNodeId();
            FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mContext);
            flexModulesTable.insertOrUpdateFlexModule(mboId,
                    configData.generalData, rootNodeId, configData.dcmOptions);
        }
    }

    /**
     * The list variant fills ListDataTable the same way but records no FlexModulesTable entry.
     */
    private void parseListModuleContent(ConfigJsonDCMData configData, String mboId) {
        ListDataTable dataTable = new ListDataTable(mContext, mboId);

        if (dataTable.isEmptyOrNotExists()) {
            dataTable.createTableIfNotExists(configData.fields);
            ContentManager contentManager = new ContentManager(mContext, mboId, configData);
            ArrayList<ContentValues> valuesAL = contentManager.getContent(null, false, false);

            if (AppUtility.isValidArrayList(valuesAL)) {
                dataTable.insertContentsToDataTable(valuesAL, true, true);
            }
        }
    }

    /**
     * Parses one module's bundled files on a background thread and stores its id so onPostExecute
     * can remove the task from the map.
     */
    private class ContentParserTask extends AsyncTask<String, Void, Boolean> {
        private String mMboId;

        @Override
        protected Boolean doInBackground(String... params) {
            String configFile = params[PARAM_CONFIG_FILE];
            String contentFile = params[PARAM_CONTENT_FILE];
            mMboId = params[PARAM_MBO_ID];

            try {
                // Both files must be listed in the standalone folder, or the task does nothing.
                if (Arrays.asList(mAssetMgr.list(ASSET_STANDALONE_FOLDER)).contains(configFile) &&
                        Arrays.asList(mAssetMgr.list(ASSET_STANDALONE_FOLDER)).contains(contentFile)) {
                    JSONObject configJO = new JSONObject(FileIOUtils.readAssetTextFile(mContext,
                            ASSET_STANDALONE_FOLDER + '/' + configFile));

                    ConfigJsonDCMData configData = new ConfigJsonDCMData(configJO, false);

                    // The presence of DCM options in the config decides between flex and list
                    // handling.
                    if (configData.dcmOptions != null) {
                        parseFlexModuleContent(configData, mMboId);
                    } else {
                        parseListModuleContent(configData, mMboId);
                    }
                }
            } catch (IOException e) {
                // IO and JSON errors are only logged, so the task still completes and removes
                // itself from the map.
                DebugLog.e(e);
            } catch (JSONException e) {
                DebugLog.e(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread and drops the finished task, so the map keeps only
            // unfinished ones; a later task under the same id stays.
            super.onPostExecute(aBoolean);
            if (mTaskList.get(mMboId) == this)
                mTaskList.remove(mMboId);
        }
    }
}
