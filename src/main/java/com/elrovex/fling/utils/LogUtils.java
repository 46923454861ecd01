package com.elrovex.fling.utils;

import android.util.Log;

/**
 * Logging of messages and caught exceptions under one tag.
 */
public class LogUtils {

    private static final String TAG = "Fling";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
