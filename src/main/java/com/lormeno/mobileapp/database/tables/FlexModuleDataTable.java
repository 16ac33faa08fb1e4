package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * The content rows of one flex (DCM) module, one column per config field.
 */
public class FlexModuleDataTable extends ModuleDataTable {
    private static final String TABLE_PREFIX = "FlexModuleData_";

    public FlexModuleDataTable(Context context, String mboId) {
        super(context, TABLE_PREFIX, mboId);
    }

    /**
     * Replaces the rows stored before with these.
     */
    public void storeDCMContentsToDataTable(ArrayList<ContentValues> valuesAL) {
        mDbHelper.insertRows(mTableName, valuesAL, true, true);
    }

    public ArrayList<ContentValues> getContentValues(String selection, String[] selectionArgs,
                                                     String groupBy, String orderBy) {
        return mDbHelper.query(mTableName, selection, selectionArgs, groupBy, orderBy);
    }

    /**
     * The row whose GUID column is guid, null if none.
     */
    public ContentValues getRowByGuid(String guid) {
        ArrayList<ContentValues> rows = getContentValues("GUID = ?", new String[]{guid}, null,
                null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
