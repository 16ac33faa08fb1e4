/*
 * Keeps one bookkeeping row per flex module in the shared content database, beside the per-module
 * data tables. The single instance creates the FlexModules table on first use.
 * insertOrUpdateFlexModule writes a module's row keyed by MBOID, and getContentValuesByColumn
 * reads rows back through ContentDbHelper.query, in rowid order unless orderBy is given.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.ContentDbHelper;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per flex module: MBOID, ServerLastContentUpdate (the config's lastContentUpdate when the
 * content was stored), RootNodeId (of its XML) and Options (the dcmOptions as JSON).
 */
public final class FlexModulesTable {
    private static final String TABLE_NAME = "FlexModules";

    private static FlexModulesTable sSelf;

    private ContentDbHelper mDbHelper;

    /**
     * Runs once per process through getInstance; IF NOT EXISTS keeps the table and its rows when
     * the database already has them.
     */
    private FlexModulesTable(Context context) {
        mDbHelper = ContentDbHelper.getInstance(context);
        mDbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (MBOID TEXT PRIMARY KEY, ServerLastContentUpdate INTEGER, RootNodeId TEXT,"
                + " Options TEXT)");
    }

    public static synchronized FlexModulesTable getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new FlexModulesTable(context);
        }
        return sSelf;
    }

    /**
     * Rows whose column equals any of the values.
     */
    public ArrayList<ContentValues> getContentValuesByColumn(String column, String[] values,
                                                             String orderBy) {
        // One placeholder per value keeps the values as bound arguments: two values on column
        // MBOID give "MBOID IN (?,?)".
        String selection = column + " IN (" + TextUtils.join(",",
                Collections.nCopies(values.length, "?")) + ")";
        return mDbHelper.query(TABLE_NAME, selection, values, null, orderBy);
    }

    public void insertOrUpdateFlexModule(String mboId, ConfigJsonGeneralData generalData,
                                         String rootNodeId, ConfigJsonDCMOptionsData dcmOptions) {
        ContentValues values = new ContentValues();
        values.put("MBOID", mboId);
        values.put("ServerLastContentUpdate",
                generalData != null ? generalData.mLastContentUpdate : null);
        values.put("RootNodeId", rootNodeId);
        // Options stays null, stored as NULL, unless a retrieve option is present. It then holds
        // JSON of the form {"retrieve":{"url":...}}; a JSON failure is logged and leaves it null.
        String options = null;
        if (dcmOptions != null && dcmOptions.mRetrieve != null) {
            try {
                options = new JSONObject().put("retrieve",
                        new JSONObject().put("url", dcmOptions.mRetrieve.url)).toString();
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
        values.put("Options", options);
        // MBOID is the primary key, so a second call for the same module replaces the whole row,
        // including the columns passed as null.
        mDbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
