package com.elrovex.fling.appsee;

import android.app.Activity;

import com.appsee.Appsee;

/**
 * Starts recording the session with Appsee.
 */
public class AppseeStarter {

    public static final String API_KEY = "YOUR_APPSEE_API_KEY";

    public static void start(Activity activity) {
        Appsee.start(API_KEY);
    }
}
