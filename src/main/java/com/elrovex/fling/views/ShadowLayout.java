/*
 * Draws a soft rounded-rectangle shadow beneath each visible, non-transparent child. A blurred
 * shape is rendered once into a bitmap at construction. In onDraw, which runs before the children
 * are drawn, that bitmap is stretched to each child's size, taken through the child's own
 * transform and pushed down and right by an offset that grows with the depth.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ShadowLayout extends RelativeLayout {
    static final RectF shadowRect = new RectF(0, 0, 200, 200);
    /**
     * The 200 by 200 shape plus a 6 px margin on each side, matching the blur radius and translate
     * in buildShadow, so the blurred edge is not clipped.
     */
    static final Rect bitmapBounds = new Rect(0, 0, 200 + 12, 200 + 12);
    float shadowDepth;
    Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap shadowBitmap;

    static RectF destRect = new RectF(0, 0, 0, 0);

    public ShadowLayout(Context context) {
        super(context);
        buildShadow();
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildShadow();
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildShadow();
    }

    private void buildShadow() {
        shadowPaint.setColor(0xff000000);
        shadowPaint.setStyle(Paint.Style.FILL);

        // Needed because a ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);

        shadowBitmap = Bitmap.createBitmap(bitmapBounds.width(), bitmapBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowBitmap);

        float blurSigma = 3f;
        shadowPaint.setMaskFilter(new BlurMaskFilter(blurSigma * 2, BlurMaskFilter.Blur.NORMAL));
        canvas.translate(blurSigma * 2, blurSigma * 2);
        canvas.drawRoundRect(shadowRect, shadowRect.width() / 40, shadowRect.height() / 40, shadowPaint);
    }

    /**
     * Alpha is 100 + 150 * (1 - t), so t = 0.5 gives 175 and t = 1 gives 100. Passing the current
     * value does nothing, so until a non-zero depth is set the paint keeps the full alpha of its
     * black color.
     */
    public void setShadowDepth(float t) {
        if (t != shadowDepth) {
            shadowDepth = t;

            // Darker shadow has larger alpha.
            shadowPaint.setAlpha((int) (100.0f + 150.0f * (1.0f - shadowDepth)));

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            if (view.getAlpha() == 0) {
                continue;
            }
            // Offset in pixels, for example depth 0.5 gives 40. destRect keeps left and top at 0,
            // so after the translate the shadow covers the child's bounds shifted by this offset.
            int exp = (int) (80 * shadowDepth);
            canvas.save();
            canvas.translate(view.getLeft() + exp, view.getTop() + exp);
            canvas.concat(view.getMatrix());
            destRect.right = view.getWidth();
            destRect.bottom = view.getHeight();
            canvas.drawBitmap(shadowBitmap, bitmapBounds, destRect, shadowPaint);
            canvas.restore();
        }
    }
}
