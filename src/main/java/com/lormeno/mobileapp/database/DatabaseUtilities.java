/*
 * Checks for and installs a database file shipped in the app's assets. doesDatabaseExist looks for
 * the file in the databases folder, and copyDatabaseToAppData streams the asset there, so a helper
 * opening the same name finds it.
 */
package com.lormeno.mobileapp.database;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseUtilities {

    public static boolean doesDatabaseExist(Context context, String dbName) {
        return context.getDatabasePath(dbName).exists();
    }

    /**
     * Copies assets/dbName into the app's databases folder, replacing any file there.
     */
    public static void copyDatabaseToAppData(Context context, String dbName) throws IOException {
        File dest = context.getDatabasePath(dbName);
        File dir = dest.getParentFile();
        // The databases folder may not exist before any database has been opened there; a failed
        // mkdirs is raised as an IOException here instead of failing later at the file write.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        InputStream in = context.getAssets().open(dbName);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
    }
}
