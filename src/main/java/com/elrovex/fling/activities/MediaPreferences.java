package com.elrovex.fling.activities;

/**
 * How a recorded video is sent. Mode 0 uploads the video file alone; mode 1 also writes a frame of
 * it to "thumbnail_file" and uploads that as its thumbnail.
 */
public class MediaPreferences {

    private static final int MODE_VIDEO_ONLY = 0;

    public static int getMode() {
        return MODE_VIDEO_ONLY;
    }
}
