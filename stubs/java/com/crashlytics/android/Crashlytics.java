/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which is not served.
 * No crash reports are sent anywhere: start, log, logged exceptions, keys and user data are
 * written to the Android log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email = " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier = " + identifier);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "user name = " + name);
    }
}
