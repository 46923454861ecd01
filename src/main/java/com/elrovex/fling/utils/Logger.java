/*
 * Writes a message under the caller's tag, at info level through log and at debug level through
 * debug.
 */
package com.elrovex.fling.utils;

import android.util.Log;

/**
 * Tagged logging.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
