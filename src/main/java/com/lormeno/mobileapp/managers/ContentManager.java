/*
 * Gets one module's XML content list, either by downloading it or from a local cache, and parses
 * it into rows of ContentValues. The constructor resolves the module config, either the one passed
 * in or one loaded from stored prefs by mboId, and builds the list parser from it. getContent
 * picks a URL and decides whether to fetch again. It stores a successful body both as a cache XML
 * file and in the content cache, falls back to the cached copy, then parses keywords, CTI,
 * classifications and item rows. getHttpResponseCode and getRootNodeId report on the most recent
 * getContent call.
 */
package com.lormeno.mobileapp.managers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentManager {
    /**
     * Set only inside getContent and read by getRootNodeId; it is reset to null at the start of
     * each fetch.
     */
    private CacheXmlFile mCacheXmlFile;
    /**
     * Null until a request is made, and getHttpResponseCode reports that case as success.
     */
    private MSHttpResponse mHttpResponse;
    private String mMboId;
    private Context mContext;
    private ConfigJsonDCMData mModuleConfig;
    private ListXmlParser mListXmlParser;
    /**
     * When true, getContent fetches again on every call, whatever the stored update dates say.
     */
    private boolean mIsDataRemoteHosted = false;

    /**
     * If no config is passed and none is stored for mboId, mModuleConfig and mListXmlParser stay
     * null, and getContent then never reaches parsing.
     */
    public ContentManager(Context context, String mboId, ConfigJsonDCMData configData) {
        mContext = context;
        mMboId = mboId;
        if (configData == null) {
            ModuleConfigJsonPrefs moduleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
            JSONObject configJO = moduleConfigJsonPrefs.getModuleConfigJsonObject(mboId);
            if (configJO != null) {
                mModuleConfig = new ConfigJsonDCMData(configJO, false);
            }
        } else {
            mModuleConfig = configData;
        }
        // The parser and the remote-hosted flag are set together, so a non-null config also means
        // a non-null parser.
        if (mModuleConfig != null) {
            mListXmlParser = new ListXmlParser(mModuleConfig);
            mIsDataRemoteHosted = mModuleConfig.isDataRemoteHosted();
        }
    }

    /**
     * Returns parsed rows, or the existing flex table rows on a 304 for a flex module. It returns
     * null when there is no URL, when no fetch is needed, when stored rows already exist, or when
     * there is no config.
     */
    public ArrayList<ContentValues> getContent(String url, boolean forceDownload,
                                               boolean isFlexModule) {

        String urlForXmlContent = null;

        // An explicit url argument takes priority over the retrieve URL in the module config.
        if (AppUtility.isValidString(url)) {
            urlForXmlContent = url;
        } else if (mModuleConfig != null && mModuleConfig.dcmOptions != null) {
            urlForXmlContent = mModuleConfig.dcmOptions.mRetrieve.url;
        }

        // An empty URL skips all work, so the method returns null.
        if (TextUtils.isEmpty(urlForXmlContent)) {
            urlForXmlContent = null;
        } else if (forceDownload || checkContentUpdateDateInConfig() || mIsDataRemoteHosted) {

            // Null after this point means "nothing downloaded", which triggers the cache fallback
            // below.
            mCacheXmlFile = null;

            if (AppUtility.isNetworkConnected(mContext)) {
                DownloadContentRequest request = new DownloadContentRequest(mContext,
                        urlForXmlContent, mModuleConfig);
                mHttpResponse = request.makeRequest();
                DebugLog.d("url=" + urlForXmlContent);
                DebugLog.d("forceDownload=" + forceDownload,
                        "resp=" + mHttpResponse.respCode, "mCacheXmlFile=" + mCacheXmlFile);

                if (mHttpResponse != null) {
                    switch (mHttpResponse.respCode) {
                        // A non-empty body is written both to the cache XML file and, under mboId,
                        // to CacheManager, which the fallback at the getContent step reads on
                        // later offline calls.
                        case HttpUtils.HTTP_RESPONSE_CODE_SUCCESS:

                            if (AppUtility.isValidString(mHttpResponse.bodyText)) {
                                mCacheXmlFile = new CacheXmlFile(mContext, null, null);
                                mCacheXmlFile.storeCacheXml(mHttpResponse.bodyText);
                                CacheManager.saveContent(mContext, mMboId, mHttpResponse.bodyText);
                            }
                            break;

                        // A flex module returns its stored table rows unparsed; a list module
                        // falls through to the cache fallback.
                        case HttpUtils.HTTP_RESPONSE_CODE_NOTMODIFIED:
                            if (isFlexModule) {
                                FlexModuleDataTable dataTable = new FlexModuleDataTable(mContext, mMboId);
                                return dataTable.getContentValues(null, null, null, null);
                            }
                            break;
                    }
                }
            }

            DebugLog.d("After store mCacheXmlFile=" + mCacheXmlFile);

            // Reached when offline, on any other response code, on an empty body, or on a 304 for
            // a list module.
            if (mCacheXmlFile == null) {
                mCacheXmlFile = new CacheXmlFile(mContext, null, null);

                // stored data already exists, so the cached content is not parsed again
                FlexModuleDataTable dataTable = new FlexModuleDataTable(mContext, mMboId);

                // This check uses the flex data table for mboId even when isFlexModule is false.
                if (!dataTable.isEmptyOrNotExists()) {
                    return null;
                }

                try {
                    InputStream inputStream = CacheManager.getContent(mContext, mMboId);
                    mCacheXmlFile.storeCacheXml(inputStream);
                } catch (IOException e) {
                    DebugLog.e(e);
                }
            }

            if (mCacheXmlFile != null && AppUtility.isValidString(mMboId) && mModuleConfig != null) {
                // Keywords, CTI and classifications are stored per mboId as side effects before
                // the item rows are parsed with the configured content-item XPath.
                CacheUtilities.parseXmlKeywords(mContext, mListXmlParser, mCacheXmlFile, mMboId);
                CacheUtilities.parseXmlCTI(mContext, mCacheXmlFile, mMboId);
                CacheUtilities.parseXmlClassifications(mContext, mCacheXmlFile, mMboId);
                ArrayList<ContentValues> result = mListXmlParser.parseXmlContentData(
                        mCacheXmlFile, false, mModuleConfig.contentItemMeta.mContentItemXPath);
                DebugLog.d("parse xml result=" + (result == null ? result : result.size()));
                return result;
            }
        }

        return null;
    }

    /**
     * Returns success both for a real 200 and when no request was made, such as offline, no fetch
     * needed, or before getContent runs.
     */
    public int getHttpResponseCode() {
        return mHttpResponse != null ? mHttpResponse.respCode : HttpUtils.HTTP_RESPONSE_CODE_SUCCESS;
    }

    public String getRootNodeId() {
        // Null when getContent returned before any cache file was set, for example after a 304 for
        // a flex module.
        return mCacheXmlFile != null ? mCacheXmlFile.getRootNodeIdFromCacheXML(false) : null;
    }

    /**
     * These three getters read straight from mModuleConfig, so they need a config resolved in the
     * constructor.
     */
    public ConfigJsonDCMOptionsData getDCMOptionsData() {
        return mModuleConfig.dcmOptions;
    }

    public ConfigJsonGeneralData getGeneralConfigData() {
        return mModuleConfig.generalData;
    }

    public ConfigJsonCustomAlertData getCustomAlertData() {
        return mModuleConfig.customAlerts;
    }

    /**
     * Returns true when the config's last content update is positive and either no
     * FlexModulesTable row exists for mboId or the stored ServerLastContentUpdate is older. For
     * example, config 200 with stored 150 gives true, stored 200 gives false, a stored null gives
     * false, and config 0 gives false.
     */
    private boolean checkContentUpdateDateInConfig() {
        if (mModuleConfig != null && mModuleConfig.dcmOptions != null) {
            long lastUpdateInConfig = mModuleConfig.generalData.mLastContentUpdate;

            if (lastUpdateInConfig > 0) {
                FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mContext);
                String[] selectionArgs = {mMboId};
                ArrayList<ContentValues> al = flexModulesTable.getContentValuesByColumn(
                        "MBOID", selectionArgs, null);

                // Only the first matching row is compared.
                if (AppUtility.isValidArrayList(al)) {
                    Long lastContentUpdate = al.get(0).getAsLong("ServerLastContentUpdate");
                    return lastContentUpdate == null ? false :
                            (lastUpdateInConfig > lastContentUpdate);
                } else {
                    return true;
                }
            }
        }

        return false;
    }
}
