/*
 * Splits a module's "views" object into four optional view configs: carousel, detail, header and
 * footer. Each one is null when its key is missing or is not an object.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonViewsData {

    public ConfigJsonGeneralViewData mCarouselViewConfigData;
    public ConfigJsonGeneralViewData mDetailViewConfigData;
    public ConfigJsonGeneralViewData mHeaderViewConfigData;
    public ConfigJsonGeneralViewData mFooterViewConfigData;

    public ConfigJsonViewsData(JSONObject jo, boolean logData) {
        mCarouselViewConfigData = viewData(jo, "carousel", logData);
        mDetailViewConfigData = viewData(jo, "detail", logData);
        mHeaderViewConfigData = viewData(jo, "header", logData);
        mFooterViewConfigData = viewData(jo, "footer", logData);
    }

    /**
     * Applies the same object-or-null rule to all four keys.
     */
    private static ConfigJsonGeneralViewData viewData(JSONObject jo, String key, boolean logData) {
        JSONObject o = jo.optJSONObject(key);
        return o != null ? new ConfigJsonGeneralViewData(o, logData) : null;
    }
}
