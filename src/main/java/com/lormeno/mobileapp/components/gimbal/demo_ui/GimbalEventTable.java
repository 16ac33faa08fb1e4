/*
 * A single SQLite table holds three kinds of rows, told apart by the type column: request results,
 * place events and content events. The insert methods fill shared columns through newRow, and
 * place rows also set the place columns. getEventLines reads every row back in reverse insert
 * order and turns each one into a display line through GimbalUtils.
 */
package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.mobileapp.components.gimbal.GimbalUtils;

import java.util.ArrayList;

/**
 * Local history of Gimbal request results, place events and content events.
 */
public class GimbalEventTable extends SQLiteOpenHelper
{
    private static final String DB_NAME = "gimbal_events.db";
    private static final String TABLE = "gimbal_events";
    private static final String TYPE_REQUEST = "request";
    private static final String TYPE_PLACE = "place";
    private static final String TYPE_CONTENT = "content";

    public GimbalEventTable(Context context)
    {
        // Holding the application context keeps the helper from retaining an Activity.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Only place rows fill place_id, place_type and ev_type; request and content rows leave
        // them null.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time INTEGER,"
                + " name TEXT, msg TEXT, place_id INTEGER, place_type TEXT, ev_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void insertRequestResult(String reqName, String reqMsg)
    {
        // Request rows are stamped with the current time, while place and content rows take the
        // time passed in by the caller.
        insert(newRow(TYPE_REQUEST, System.currentTimeMillis(), reqName, reqMsg));
    }

    public void insertPlaceEvent(long time, String placeName, long placeId, String placeType, String evType)
    {
        // The place name goes in the name column and msg stays null, because place lines are built
        // from name and ev_type.
        ContentValues values = newRow(TYPE_PLACE, time, placeName, null);
        values.put("place_id", placeId);
        values.put("place_type", placeType);
        values.put("ev_type", evType);
        insert(values);
    }

    public void insertContentEvent(long time, String title, String msg)
    {
        insert(newRow(TYPE_CONTENT, time, title, msg));
    }

    /**
     * @return one display line per stored row, newest first.
     */
    public ArrayList<String> getEventLines()
    {
        ArrayList<String> lines = new ArrayList<>();
        // Rows are ordered by _id, which is insert order, not by the time column. A place event
        // stored later with an earlier time still appears above older rows.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "type", "time", "name", "msg", "ev_type" },
                null, null, null, null, "_id DESC");
        try
        {
            while (cursor.moveToNext())
            {
                // For example, a place row with name "Home" and ev_type "AT" becomes "Arrived at
                // Home". A request row "sync" with msg "ok" becomes "sync: ok", and a null msg is
                // printed as "null".
                String text = TYPE_PLACE.equals(cursor.getString(0)) ? GimbalUtils.formPlaceSummary(cursor.getString(2), cursor.getString(4))
                        : cursor.getString(2) + ": " + cursor.getString(3);
                lines.add(GimbalUtils.formDateTime(cursor.getLong(1)) + "  " + text);
            }
        }
        finally
        {
            // The finally block closes the cursor even if formatting a row throws.
            cursor.close();
        }
        return lines;
    }

    private ContentValues newRow(String type, long time, String name, String msg)
    {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("time", time);
        values.put("name", name);
        values.put("msg", msg);
        return values;
    }

    private void insert(ContentValues values)
    {
        // getWritableDatabase opens the database on first use and creates the table through
        // onCreate. The row id that insert returns is not used.
        getWritableDatabase().insert(TABLE, null, values);
    }
}
