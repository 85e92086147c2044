/*
 * Static typed getters and setters over one private preferences file. A missing key reads as "", 0
 * or false, so an absent value can't be told apart from a stored default.
 */
package com.solnevik.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences store "solnevik_any".
 */
public class PreferenceAnyUtil {
    private static final String NAME = "solnevik_any";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk later, so a read right after
     * sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }
}
