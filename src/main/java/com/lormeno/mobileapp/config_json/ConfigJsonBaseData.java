/*
 * Copies one component object of a view config into public fields, one JSON key per field. A
 * missing string key gives null, a missing number gives 0 and a missing flag gives false. A nested
 * "action" object becomes a ConfigJsonActionData, and logData is passed down to it. x, y, width
 * and height are kept as the raw integers from the JSON.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

/**
 * One component of a view: text, button or webview. mField names the content column it shows.
 */
public class ConfigJsonBaseData {

    public String mType;
    public String mField;
    public String mTag;
    public String mDisplayText;
    public String mPlaceholderText;
    public String mLabel;
    public int mPosX;
    public int mPosY;
    public int mWidth;
    public int mHeight;
    public String mTextColor;
    public String mBgColor;
    public String mBgColorSelected;
    public String mTextSelectedColor;
    public int mTextSize;
    public boolean mBold;
    public boolean mItalic;
    public String mAlignment;
    public ConfigJsonActionData mAction;

    public ConfigJsonBaseData(JSONObject jo, boolean logData) {
        mType = jo.optString("type", null);
        mField = jo.optString("field", null);
        mTag = jo.optString("tag", null);
        mDisplayText = jo.optString("displayText", null);
        mPlaceholderText = jo.optString("placeholderText", null);
        mLabel = jo.optString("label", null);
        mPosX = jo.optInt("x");
        mPosY = jo.optInt("y");
        mWidth = jo.optInt("width");
        mHeight = jo.optInt("height");
        mTextColor = jo.optString("textColor", null);
        mBgColor = jo.optString("bgColor", null);
        mBgColorSelected = jo.optString("bgColorSelected", null);
        mTextSelectedColor = jo.optString("textSelectedColor", null);
        mTextSize = jo.optInt("textSize");
        mBold = jo.optBoolean("bold");
        mItalic = jo.optBoolean("italic");
        mAlignment = jo.optString("alignment", null);
        // mAction stays null when "action" is missing or is not a JSON object.
        JSONObject o = jo.optJSONObject("action");
        if (o != null) {
            mAction = new ConfigJsonActionData(o, logData);
        }
    }
}
