/*
 * Reads a fixed asset of key=value lines once, at construction, into a ContentValues map, keeping
 * only four known string keys and two known flag keys, with flag values stored as Booleans. The
 * getters then read from that map and return null or false when a key is absent. Any exception
 * while opening or reading the asset is logged and swallowed, so an unreadable or missing asset
 * leaves those defaults rather than failing the caller.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.ContentValues;
import android.content.res.AssetManager;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GimbalAssetProperties
{

    /**
     * Path relative to the app's assets root, as AssetManager.open expects.
     */
    private static final String GIMBAL_ASSETS_FILE="properties/usercontext.properties";

    private static final String KEY_APP_KEY="app.key";
    private static final String KEY_APP_CAPABILITIES="app.capabilities";
    private static final String KEY_FEATURE_NAME="feature.name";
    private static final String KEY_FEATURE_DESCRIPTION="feature.description";

    // boolean flags read from the properties file
    private static final String KEY_CUSTOM_OPTIN_FLOW="custom.opt.in.flow";
    private static final String KEY_DEBUG_PANEL="debug.panel";

    private ContentValues mPropertyValues;

    public GimbalAssetProperties(AssetManager assetManager){

        mPropertyValues=new ContentValues();

        try {
            final InputStream is = assetManager.open(GIMBAL_ASSETS_FILE);
            if ( is != null ) {
                final InputStreamReader isReader = new InputStreamReader(is);
                final BufferedReader bufReader = new BufferedReader(isReader);
                String line;

                // Each line passes three checks in turn: the line, the key found before the first
                // '=', and the value after it; a line failing any of them is skipped without
                // error.
                do{
                    line=bufReader.readLine();
                    if(AppUtility.isValidString(line)){
                        final String keyStr=getKeyInLine(line);
                        if(AppUtility.isValidString(keyStr)){
                            final String val=getStrValueInLine(line);
                            if(AppUtility.isValidString(val)){
                                putKeyValue(keyStr, val);
                            }//get val
                        }//get key
                    }//lineis valid
                }while(line!=null);

                if(is!=null){
                    is.close();
                }
            }

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    //sample line in the properties file: key=value
    private String getKeyInLine(String line){
        String keyStr=null;
        if(AppUtility.isValidString(line)){
            int end=line.indexOf("=");
            if(end>0){
                keyStr=line.substring(0, end).trim();
            }
        }
        return keyStr;
    }

    /**
     * Splits at the first '=', so "a=b=c" gives the value "b=c". It uses the same start>0 rule as
     * getKeyInLine, so a value is found only when a key is.
     */
    private String getStrValueInLine(String line){
        String strValue=null;
        if(AppUtility.isValidString(line)){
            int start=line.indexOf("=");
            if(start>0){
                start=start+"=".length();
                strValue=line.substring(start).trim();
            }
        }
        return strValue;
    }

    /**
     * Keys outside the six known ones are dropped, and a repeated key overwrites the earlier
     * entry. Flag values are stored as Boolean: "true" or "TRUE" gives true, and anything else,
     * such as "yes" or "1", gives false.
     */
    private void putKeyValue(String keyStr, String value){
        if(KEY_APP_CAPABILITIES.equals(keyStr)||KEY_APP_KEY.equals(keyStr)||KEY_FEATURE_DESCRIPTION.equals(keyStr)||KEY_FEATURE_NAME.equals(keyStr)){
            mPropertyValues.put(keyStr, value);
        }
        else if(KEY_CUSTOM_OPTIN_FLOW.equals(keyStr)||KEY_DEBUG_PANEL.equals(keyStr)){
            mPropertyValues.put(keyStr, "true".equalsIgnoreCase(value));
        }
    }

    public String getAppKey(){
        if(mPropertyValues!=null&&mPropertyValues.containsKey(KEY_APP_KEY))
            return mPropertyValues.getAsString(KEY_APP_KEY);
        return null;
    }

    /**
     * Reads the Boolean stored by putKeyValue; an absent key gives false.
     */
    public boolean isCustomOptionIn(){
        if(mPropertyValues!=null&&mPropertyValues.containsKey(KEY_CUSTOM_OPTIN_FLOW))
            return mPropertyValues.getAsBoolean(KEY_CUSTOM_OPTIN_FLOW);

        return false;
    }




}
