package com.elrovex.fling.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Platform checks: API levels and whether a service of the app is running.
 */
public class ApiLevel {

    /**
     * API 16 and up.
     */
    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * From API 21 a popup shown at the bottom of the window sits under the navigation bar, so it
     * must be raised by the bar's height.
     */
    public static boolean needsNavigationBarOffset() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when a service of the given class is among the running services.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
