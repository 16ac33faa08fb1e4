package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;

import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Stores the keywords, CTI entries and classifications of a module's XML content as JSON in
 * shared preferences, under "<mboId>_keywords", "<mboId>_cti" and "<mboId>_classifications".
 */
public final class CacheUtilities {
    public static final String PREFS_NAME = "content_cache_info";

    private CacheUtilities() {
    }

    /**
     * Saved as a JSON array of the keyword texts.
     */
    public static void parseXmlKeywords(Context context, ListXmlParser parser, CacheXmlFile xmlFile,
                                        String mboId) {
        JSONArray keywords = new JSONArray(parser.getTexts(xmlFile, "/*/keywords/keyword"));
        save(context, mboId + "_keywords", keywords.toString());
    }

    /**
     * Saved as a JSON object of each entry's key attribute to its text.
     */
    public static void parseXmlCTI(Context context, CacheXmlFile xmlFile, String mboId) {
        saveMap(context, xmlFile, "/*/cti/entry", "key", mboId + "_cti");
    }

    /**
     * Saved as a JSON object of each classification's id attribute to its text.
     */
    public static void parseXmlClassifications(Context context, CacheXmlFile xmlFile, String mboId) {
        saveMap(context, xmlFile, "/*/classifications/classification", "id",
                mboId + "_classifications");
    }

    private static void saveMap(Context context, CacheXmlFile xmlFile, String xpath,
                                String keyAttribute, String prefsKey) {
        JSONObject map = new JSONObject();
        try {
            for (Element e : xmlFile.getElements(xpath)) {
                map.put(e.getAttribute(keyAttribute), e.getTextContent().trim());
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        save(context, prefsKey, map.toString());
    }

    private static void save(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }
}
