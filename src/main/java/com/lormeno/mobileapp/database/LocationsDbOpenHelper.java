/*
 * Looks up city names or zip codes in a prepared locations database in the app's databases folder.
 * Both public lookups go through match, which builds a LIKE prefix pattern and returns the
 * distinct values sorted. onCreate and onUpgrade do nothing, so the locations table must already
 * be in the file before any lookup.
 */
package com.lormeno.mobileapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Reads the bundled locations database (table locations: city, zipcode) once it has been copied
 * by DatabaseUtilities.copyDatabaseToAppData.
 */
public class LocationsDbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "locations.sqlite";

    public LocationsDbOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Distinct cities starting with prefix, sorted; a null prefix gives all.
     */
    public ArrayList<String> matchCities(String prefix) {
        return match("city", prefix);
    }

    public ArrayList<String> matchZipcodes(String prefix) {
        return match("zipcode", prefix);
    }

    private ArrayList<String> match(String column, String prefix) {
        ArrayList<String> result = new ArrayList<String>();
        // Wildcard characters are stripped so typed text cannot widen the match: prefix "5_1"
        // becomes the pattern "51%". A null prefix gives "%", which matches every non-null value.
        String pattern = (prefix == null) ? "%" : prefix.replace("%", "").replace("_", "") + "%";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT " + column + " FROM locations WHERE "
                + column + " LIKE ? ORDER BY " + column, new String[] { pattern });
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        finally {
            cursor.close();
        }
        return result;
    }
}
