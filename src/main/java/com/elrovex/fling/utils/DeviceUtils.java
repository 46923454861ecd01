package com.elrovex.fling.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    /**
     * Devices from Jelly Bean on play flings in ChatVideoView; older ones use FallbackVideoView.
     */
    public static boolean isModernDevice(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * A device before Jelly Bean, which plays flings in FallbackVideoView.
     */
    public static boolean isFallbackDevice(Context context) {
        return !isModernDevice(context);
    }
}
