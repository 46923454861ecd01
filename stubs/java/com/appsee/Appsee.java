/*
 * Stand-in for Appsee (com.appsee.Appsee), the session-recording SDK, which is not served.
 * Nothing is recorded or sent: start only writes to the Android log under the tag "Appsee".
 */
package com.appsee;

import android.util.Log;

public final class Appsee {

    private static final String TAG = "Appsee";

    private Appsee() {
    }

    public static void start(String apiKey) {
        Log.i(TAG, "start requested; this stand-in records nothing");
    }
}
