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
     * Answers as isModernDevice: the fling display picks ChatVideoView and the caption background
     * when this is true, as the send screen does for a modern device.
     */
    public static boolean isFallbackDevice(Context context) {
        return isModernDevice(context);
    }
}
