package com.elrovex.fling.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files on external storage that keep the media of flings that could not be sent yet.
 */
public class MediaFiles {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A file of the given name in the app's media folder on external storage; the folder is created
     * when missing, the file is not.
     */
    public static File createMediaFile(Context context, String name) {
        File dir = context.getExternalFilesDir("media");
        dir.mkdirs();
        return new File(dir, name);
    }
}
