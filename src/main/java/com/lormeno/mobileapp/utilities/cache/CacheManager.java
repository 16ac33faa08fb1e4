/*
 * Reads and writes each module's XML content as a file content_<mboId>.xml in a "content" folder
 * of the cache dir. When nothing is cached, a bundled asset of the same name is read instead.
 * getContent and saveContent share getCacheFile, so after the first successful save the cached
 * copy is read in place of the asset.
 */
package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last downloaded XML content of each module in the app's cache dir.
 */
public final class CacheManager {
    private static final String CACHE_FOLDER = "content";
    private static final String ASSET_STANDALONE_FOLDER = "standalone";

    private CacheManager() {
    }

    private static File getCacheFile(Context context, String mboId) {
        // For mboId "101" this is <cacheDir>/content/content_101.xml.
        return new File(new File(context.getCacheDir(), CACHE_FOLDER),
                String.format("content_%s.xml", mboId));
    }

    /**
     * The module's cached copy, else the bundled assets/standalone/content_<mboId>.xml; throws
     * when neither exists.
     */
    public static InputStream getContent(Context context, String mboId) throws IOException {
        File file = getCacheFile(context, mboId);
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        // The asset path reuses the cache file's name, e.g. "standalone/content_101.xml".
        return context.getAssets().open(ASSET_STANDALONE_FOLDER + '/' + file.getName());
    }

    public static boolean saveContent(Context context, String mboId, String xml) {
        File file = getCacheFile(context, mboId);
        // This creates the content folder on the first save. Its result is ignored because an
        // existing folder also gives false; a real failure shows up as the IOException below.
        file.getParentFile().mkdirs();
        // Opening the stream truncates any older copy, so a partly written file can replace it
        // when the write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        }
    }
}
