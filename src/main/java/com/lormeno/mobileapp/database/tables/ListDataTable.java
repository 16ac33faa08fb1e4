package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ContentDbHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The content rows of one list module, one column per config field.
 */
public class ListDataTable {
    private static final String TABLE_PREFIX = "ListData_";

    private ContentDbHelper mDbHelper;
    private String mTableName;

    public ListDataTable(Context context, String mboId) {
        mDbHelper = ContentDbHelper.getInstance(context);
        mTableName = ContentDbHelper.tableName(TABLE_PREFIX, mboId);
    }

    public boolean isEmptyOrNotExists() {
        return mDbHelper.isEmptyOrNotExists(mTableName);
    }

    public void createTableIfNotExists(String[] fields) {
        if (fields != null) {
            mDbHelper.createTableIfNotExists(mTableName, Arrays.asList(fields));
        }
    }

    /**
     * clearTable deletes the rows stored before; inTransaction stores all rows or none.
     */
    public void insertContentsToDataTable(ArrayList<ContentValues> valuesAL, boolean clearTable,
                                          boolean inTransaction) {
        mDbHelper.insertRows(mTableName, valuesAL, clearTable, inTransaction);
    }
}
