/*
 * Blurs by shrinking the image by SAMPLING, running PASSES rounds of a horizontal then vertical
 * box blur with RADIUS over an int pixel array, and scaling the result back to the input's size.
 * The row pass reads pixels and writes buffer, and the column pass writes back into pixels, so
 * each round ends with the image in pixels. outWidth and outHeight are not used; the result always
 * has the input's dimensions.
 */
package com.elrovex.fling.utils.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs an image. The image is shrunk by SAMPLING, blurred with three
 * passes of a box blur (close to a Gaussian blur) and scaled back to its size. Plain Java, so it
 * needs no RenderScript.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SAMPLING = 4;
    private static final int RADIUS = 8;
    private static final int PASSES = 3;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Math.max keeps at least one pixel per side: 1000×10 becomes 250×2, and 3×3 becomes 1×1.
        int scaledWidth = Math.max(1, width / SAMPLING);
        int scaledHeight = Math.max(1, height / SAMPLING);

        Bitmap small = Bitmap.createScaledBitmap(toTransform, scaledWidth, scaledHeight, true);
        // createScaledBitmap hands back the source itself when the size is unchanged. Copying it
        // keeps small.recycle() below from recycling the caller's bitmap.
        if (small == toTransform) {
            small = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Two arrays of equal size, which the row and column passes alternate between.
        int[] pixels = new int[scaledWidth * scaledHeight];
        int[] buffer = new int[scaledWidth * scaledHeight];
        small.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        for (int i = 0; i < PASSES; i++) {
            blurRows(pixels, buffer, scaledWidth, scaledHeight, RADIUS);
            blurColumns(buffer, pixels, scaledWidth, scaledHeight, RADIUS);
        }

        Bitmap blurred = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        // small was only read through getPixels, so it can be freed here.
        small.recycle();

        // Filtering smooths the enlarged blur. If no scaling was needed, result is blurred itself,
        // which must not be recycled because it is returned.
        Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // The id feeds Glide's cache key, so it names the radius and sampling; PASSES is not part
        // of it.
        return "BlurTransformation(radius=" + RADIUS + ", sampling=" + SAMPLING + ")";
    }

    /**
     * Each output pixel is the mean of the 2 * radius + 1 pixels around it in its row; the edge
     * pixels are repeated past the borders.
     */
    private static void blurRows(int[] src, int[] dst, int width, int height, int radius) {
        // For RADIUS 8 the window holds 17 pixels, so div is 17.
        int div = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Each channel is summed separately. Alpha uses >>> so the sign bit is not spread, and
            // the largest sum, 17 × 255 = 4335, cannot overflow.
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Clamping repeats the edge pixels. With width 5 the first window takes pixel 0
                // nine times (i = -8..0), pixels 1 to 3 once each, and pixel 4 five times, which
                // is 17 in all.
                int p = src[row + clamp(i, width)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Writes the current mean before sliding the window. Integer division truncates,
                // so each pass can lower channel values by up to one.
                dst[row + x] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);

                // Sliding drops pixel x - radius and adds pixel x + radius + 1, so the sums then
                // cover the window centred on x + 1.
                int out = src[row + clamp(x - radius, width)];
                int in = src[row + clamp(x + radius + 1, width)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * The same mean as blurRows, over the pixels around each pixel in its column.
     */
    private static void blurColumns(int[] src, int[] dst, int width, int height, int radius) {
        int div = 2 * radius + 1;
        for (int x = 0; x < width; x++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Same sliding window down a column; rows are width apart in the flat array, hence
                // y * width + x.
                int p = src[clamp(i, height) * width + x];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int y = 0; y < height; y++) {
                dst[y * width + x] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);

                int out = src[clamp(y - radius, height) * width + x];
                int in = src[clamp(y + radius + 1, height) * width + x];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int size) {
        // Limits an index to 0 .. size - 1: clamp(-3, 10) gives 0 and clamp(12, 10) gives 9.
        return Math.max(0, Math.min(size - 1, index));
    }
}
