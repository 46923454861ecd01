/*
 * Builds a text block with the device maker and model, the Android release and API level, and the
 * app's version name.
 */
package com.elrovex.fling.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device, system and app version, appended to feedback e-mails.
 */
public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version empty instead of failing the whole block.
            appVersion = "";
        }
        // Starts with two blank lines and a dashed rule so the block stands apart from the text
        // above it, with one field per line.
        return "\n\n----------\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "App version: " + appVersion + "\n";
    }
}
