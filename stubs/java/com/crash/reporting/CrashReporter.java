/*
 * Stand-in for the crash reporter com.crash.reporting.CrashReporter, which is not served.
 * Nothing is reported anywhere: a logged exception is written to the Android log under the tag
 * "CrashReporter".
 */
package com.crash.reporting;

import android.util.Log;

public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }
}
