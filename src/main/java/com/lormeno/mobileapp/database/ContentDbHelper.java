package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * The one database of module content; the tables classes share it. Module tables have untyped
 * columns made from the config's fields and keep their rows in insert order (rowid).
 */
public final class ContentDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "content.db";
    private static final int DB_VERSION = 1;

    private static ContentDbHelper sSelf;

    private ContentDbHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized ContentDbHelper getInstance(Context context) {
        if (sSelf == null) {
            sSelf = new ContentDbHelper(context);
        }
        return sSelf;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A table name for a module: the prefix plus the mboId with every non-word character as '_'.
     */
    public static String tableName(String prefix, String mboId) {
        return prefix + String.valueOf(mboId).replaceAll("\\W", "_");
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    public boolean isEmptyOrNotExists(String table) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + quote(table) + " LIMIT 1",
                null)) {
            return !c.moveToFirst();
        } catch (SQLiteException e) {
            return true;
        }
    }

    /**
     * Creates the table when missing and adds any of the columns it lacks.
     */
    public synchronized void createTableIfNotExists(String table, Collection<String> columns) {
        if (columns == null || columns.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        HashSet<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
            }
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder();
            for (String column : columns) {
                sql.append(sql.length() == 0 ? "" : ", ").append(quote(column));
            }
            db.execSQL("CREATE TABLE " + quote(table) + " (" + sql + ")");
            return;
        }
        for (String column : columns) {
            if (existing.add(column.toLowerCase())) {
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(column));
            }
        }
    }

    /**
     * Inserts the rows, making the table or columns they need; clearFirst deletes the rows
     * stored before. A failed insert is logged; in one transaction it leaves the table as it was.
     */
    public synchronized void insertRows(String table, ArrayList<ContentValues> rows,
                                        boolean clearFirst, boolean inTransaction) {
        LinkedHashSet<String> columns = new LinkedHashSet<>();
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        createTableIfNotExists(table, columns);
        SQLiteDatabase db = getWritableDatabase();
        if (inTransaction) {
            db.beginTransaction();
        }
        try {
            if (clearFirst && !isEmptyOrNotExists(table)) {
                db.delete(quote(table), null, null);
            }
            for (ContentValues row : rows) {
                db.insertOrThrow(quote(table), null, row);
            }
            if (inTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            DebugLog.e(e);
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * Rows as ContentValues, in insert order unless orderBy is given; empty when the table is
     * missing.
     */
    public ArrayList<ContentValues> query(String table, String selection, String[] selectionArgs,
                                          String groupBy, String orderBy) {
        ArrayList<ContentValues> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(quote(table), null, selection, selectionArgs,
                groupBy, null, orderBy != null ? orderBy : "rowid")) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                result.add(row);
            }
        } catch (SQLiteException e) {
            DebugLog.d("query " + table, e.getMessage());
        }
        return result;
    }
}
