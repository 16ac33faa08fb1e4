/*
 * Stand-in for the Gimbal SDK's PlaceAttributes, not the real library: a place's named values.
 */
package com.dorrizo.usercontext.protocol;

import java.util.HashMap;
import java.util.Map;

public class PlaceAttributes {
    private final Map<String, String> mValues = new HashMap<>();

    public String get(String key) {
        return mValues.get(key);
    }

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
