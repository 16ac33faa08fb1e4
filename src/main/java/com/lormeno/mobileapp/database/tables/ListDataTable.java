package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * The content rows of one list module, one column per config field.
 */
public class ListDataTable extends ModuleDataTable {
    private static final String TABLE_PREFIX = "ListData_";

    public ListDataTable(Context context, String mboId) {
        super(context, TABLE_PREFIX, mboId);
    }

    /**
     * clearTable deletes the rows stored before; inTransaction stores all rows or none.
     */
    public void insertContentsToDataTable(ArrayList<ContentValues> valuesAL, boolean clearTable,
                                          boolean inTransaction) {
        mDbHelper.insertRows(mTableName, valuesAL, clearTable, inTransaction);
    }
}
