/*
 * Draws a bitmap scaled to fill the view, centered and cropped, and can multiply a mask image over
 * a horizontal bar across it. Either setter stores a copy of the bitmap and the decoded mask and
 * marks the scale matrix for rebuilding. onDraw rebuilds the matrix from the view's current size
 * at the next draw, then draws through it.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elrovex.fling.utils.ScreenUtils;

public class ViewWithImageMaskAndGradientBar extends View {

    protected Bitmap sourceBitmap;
    protected Bitmap maskBitmap;
    protected RectF barRect;

    final Matrix inverseMatrix = new Matrix();
    private final Matrix scaleMatrix = new Matrix();

    protected Paint paint = new Paint();

    protected PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    boolean ready = false;
    boolean initialized = false;
    boolean drawGradientBar = false;

    int centerY;
    int barHeight;
    int imageWidth;
    int screenWidth;
    protected Context context;

    public ViewWithImageMaskAndGradientBar(Context context) {
        super(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        this.context = context;
    }

    public ViewWithImageMaskAndGradientBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ScreenUtils.getScreenWidth(context);
        this.context = context;
    }

    /**
     * Nothing is drawn until a setter has run. Neither setter calls invalidate, and the matrix is
     * rebuilt only after a setter call, not when the view is resized.
     */
    public void setMaskAndBar(final Bitmap bitmap, final int maskResource, final int imageWidth, final int barHeight, final int centerY) {
        ready = false;

        this.sourceBitmap = bitmap.copy(bitmap.getConfig(), false);
        this.maskBitmap = BitmapFactory.decodeResource(getResources(), maskResource);
        this.barHeight = barHeight;
        this.imageWidth = imageWidth;
        this.centerY = centerY;

        ready = true;
        initialized = false;
    }

    public void setMaskScaled(final Bitmap bitmap, final int maskResource, boolean keepBarHeight) {
        ready = false;

        this.sourceBitmap = bitmap.copy(bitmap.getConfig(), false);
        this.maskBitmap = BitmapFactory.decodeResource(getResources(), maskResource);
        if (!keepBarHeight) {
            // Keeps the mask's aspect ratio across the screen width: a 400 by 100 mask on a 1080
            // px screen gives 270. With keepBarHeight the previous height is kept, and centerY is
            // kept either way.
            this.barHeight = this.screenWidth * this.maskBitmap.getHeight() / this.maskBitmap.getWidth();
        }
        this.imageWidth = this.screenWidth;

        ready = true;
        initialized = false;
    }

    public void setCenterY(float y) {
        centerY = (int)y;
        invalidate();
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setDrawGradientBar(boolean draw) {
        drawGradientBar = draw;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (ready == false) return;

        if (initialized == false) {
            computeMatrix();
            initialized = true;
        }

        canvas.concat(scaleMatrix);

        paint.setXfermode(null);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (drawGradientBar) {
            paint.setXfermode(multiplyMode);
            // The bar is laid out in view coordinates, and the inverse matrix maps it into the
            // bitmap coordinates the canvas now uses. barHeight / 2 is integer division, so a
            // height of 51 gives a 50 px bar. The whole mask is stretched into the bar and
            // multiplied with the image beneath.
            barRect = new RectF(0, centerY - barHeight / 2, imageWidth, centerY + barHeight / 2);
            inverseMatrix.mapRect(barRect);

            canvas.drawBitmap(maskBitmap, null, barRect, paint);
        }
    }

    void computeMatrix() {
        float scaleX = 1, scaleY = 1;
        float dx = 0, dy = 0;

        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        int viewHeight = this.getHeight();
        int viewWidth = this.getWidth();

        // Compares aspect ratios without dividing. A relatively wider bitmap is scaled to the view
        // height and centered horizontally; otherwise it is scaled to the width and centered
        // vertically. For example, a 200x100 bitmap in a 100x100 view gets scale 1 and dx = -50;
        // the offset is truncated after adding 0.5.
        if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
            scaleX = scaleY = (float) viewHeight / bitmapHeight;
            dx = (viewWidth - bitmapWidth * scaleX) * 0.5f;
        } else {
            scaleX = scaleY = (float) viewWidth / bitmapWidth;
            dy = (viewHeight - bitmapHeight * scaleY) * 0.5f;
        }

        scaleMatrix.setScale(scaleX, scaleY);
        scaleMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        scaleMatrix.invert(inverseMatrix);
    }
}
