package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can clip its content to the largest circle centred in the view. Rows switch the
 * clipping on for loaded thumbnails and off for icons that are drawn whole.
 */
public class MyCircleImageView extends ImageView {

    private final Path circlePath = new Path();
    private boolean isCircularTransformationEnabled = false;

    public MyCircleImageView(Context context) {
        super(context);
    }

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsCircularTransformationEnabled(boolean enabled) {
        if (isCircularTransformationEnabled != enabled) {
            isCircularTransformationEnabled = enabled;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isCircularTransformationEnabled) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            circlePath.reset();
            circlePath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);

            int saveCount = canvas.save();
            canvas.clipPath(circlePath);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }
}
