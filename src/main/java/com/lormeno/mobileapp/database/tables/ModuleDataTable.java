package com.lormeno.mobileapp.database.tables;

import android.content.Context;

import com.lormeno.mobileapp.database.ContentDbHelper;

import java.util.Arrays;

/**
 * The content rows of one module, one column per config field, in a table named from the mboId.
 */
abstract class ModuleDataTable {

    protected ContentDbHelper mDbHelper;
    protected String mTableName;

    ModuleDataTable(Context context, String tablePrefix, String mboId) {
        mDbHelper = ContentDbHelper.getInstance(context);
        mTableName = ContentDbHelper.tableName(tablePrefix, mboId);
    }

    public boolean isEmptyOrNotExists() {
        return mDbHelper.isEmptyOrNotExists(mTableName);
    }

    public void createTableIfNotExists(String[] fields) {
        if (fields != null) {
            mDbHelper.createTableIfNotExists(mTableName, Arrays.asList(fields));
        }
    }
}
