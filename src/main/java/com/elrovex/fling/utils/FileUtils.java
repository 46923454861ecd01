package com.elrovex.fling.utils;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Flings are stored at most this wide before upload.
     */
    private static final int MAX_FLING_WIDTH = 1080;

    /**
     * Writes the bitmap in the format FlingManager uploads it as: WebP above SDK 16, JPEG below.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) throws IOException {
        Bitmap.CompressFormat format = Build.VERSION.SDK_INT > 16 ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Renames source to destination, or copies it and deletes the source when renaming fails
     * (for example across file systems).
     */
    public static void moveFile(File source, File destination) throws IOException {
        if (!source.renameTo(destination)) {
            copy(source, destination);
            source.delete();
        }
    }

    /**
     * A failed copy is logged; the destination may then be incomplete.
     */
    public static void copyFile(File source, File destination) {
        try {
            copy(source, destination);
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Scales a bitmap wider than MAX_FLING_WIDTH down to that width, keeping its aspect ratio.
     * Smaller bitmaps are returned unchanged.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() <= MAX_FLING_WIDTH) {
            return bitmap;
        }
        int height = Math.round(bitmap.getHeight() * (MAX_FLING_WIDTH / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, MAX_FLING_WIDTH, height, true);
    }

    private static void copy(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
