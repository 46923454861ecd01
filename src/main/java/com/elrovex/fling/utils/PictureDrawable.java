package com.elrovex.fling.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that counts the views showing it (RecyclingImageView) and recycles its bitmap
 * once it has been shown and no view shows it any more.
 */
public class PictureDrawable extends BitmapDrawable {

    private int displayCount = 0;
    private boolean hasBeenDisplayed;

    public PictureDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                displayCount++;
                hasBeenDisplayed = true;
            } else {
                displayCount--;
            }
        }

        checkState();
    }

    private synchronized void checkState() {
        if (displayCount <= 0 && hasBeenDisplayed && getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
    }
}
