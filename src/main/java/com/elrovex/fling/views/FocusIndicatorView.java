/*
 * Draws a white stroked rectangle at the area last given to setFocusArea, and only while the
 * showing flag is set.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Square outline drawn over the camera preview around the spot being focused on.
 */
public class FocusIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect area = new Rect();
    private boolean showing = false;

    public FocusIndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels; at density 3.0 it is 6 px wide.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * area.set copies the coordinates, so the caller may reuse its Rect. Nothing here calls
     * invalidate, so the change appears on the next redraw.
     */
    public void setFocusArea(boolean show, Rect rect) {
        showing = show;
        area.set(rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            canvas.drawRect(area, paint);
        }
    }
}
