/*
 * Reads and writes typed values in one private SharedPreferences file. Getters fall back to "", 0
 * or 0L for an absent key, so a missing value and a stored default look the same. Setters use
 * apply(), which updates memory at once and writes to disk in the background.
 */
package com.talbeto.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String NAME = "baoshi_config";

    /**
     * Works only after AppApplication.onCreate has set the instance; before that getInstance()
     * returns null.
     */
    private static SharedPreferences getPreferences() {
        return AppApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void setStringValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getIntegerValue(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static void setIntegerValue(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLongValue(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void setLongValue(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void clearAllConfig() {
        getPreferences().edit().clear().apply();
    }
}
