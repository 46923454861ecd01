/*
 * Each call looks up the default SharedPreferences again and writes through apply(), which updates
 * the in-memory values at once and saves to disk in the background. A read right after a put
 * therefore sees the new value.
 */
package com.elrovex.fling.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. A missing key reads as the given default,
 * or as false, 0 or null when none is given. The put and set methods are the same writes under two
 * names.
 */
public class PreferenceUtils {

    /**
     * Every method shares this one file, so keys from different callers must not collide, and
     * reading a key with a type other than the one it was written with throws ClassCastException.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /**
     * A missing key and a stored 0 both read as 0; use contains to tell them apart.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, 0f);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void setFloat(Context context, String key, Float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /**
     * With no default, a missing key returns null, so callers must check before using the result.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * Passing a null value removes the key, the same as remove.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        putString(context, key, value);
    }
}
