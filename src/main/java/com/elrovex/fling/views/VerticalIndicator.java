/*
 * A page indicator for a ViewPager, drawn as two stacked circles, that also times an analytics
 * event and hides the keyboard on page changes. As the pager's page change listener,
 * onPageScrolled stores the position and fraction and redraws. onDraw enlarges and fills the top
 * circle as the fraction nears 0 and the bottom circle as it nears 1. Radii, centres and paints
 * are computed once, on the first draw, from the canvas height. onPageSelected starts a timer on
 * entering page 1 and records the event on leaving it. Dragging hides the keyboard, which needs
 * the view's context to be an Activity.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.ScreenUtils;

public class VerticalIndicator extends View implements ViewPager.OnPageChangeListener {

    private float offset;
    private int position;
    private int height;
    /**
     * Starts at 0, so a leave event can only follow an entry into page 1.
     */
    private int selectedPage = 0;


    private float radiusDiff;
    private float radiusMin;
    private float circle1CenterY;
    private float circle2CenterY;

    private boolean initialized = false;
    private Paint paintStroke;
    private Paint paintFill;


    public VerticalIndicator(Context context) {
        super(context);
    }

    public VerticalIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * For a height of 100, the maximum radius is 20, radiusMin is 14 and radiusDiff is 6, with
     * circle centres at 25 and 75.
     */
    private void initialize(Canvas canvas) {
        height = canvas.getHeight();
        float radiusMax = height * 0.2f;
        radiusMin = radiusMax * 0.7f;
        radiusDiff = radiusMax - radiusMin;

        circle1CenterY = height * 0.25f;
        circle2CenterY = height * 0.75f;

        paintFill = new Paint();
        paintFill.setColor(0xffffffff);
        // Only the fill paint's alpha varies later. The stroke paint stays opaque, so both
        // outlines are always visible.
        paintFill.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFill.setStrokeWidth(ScreenUtils.dpToPx(2));

        paintStroke = new Paint();
        paintStroke.setColor(0xffffffff);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(ScreenUtils.dpToPx(2));

        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            initialize(canvas);
        }

        // When the pager settles on page 1 it reports offset 0, which would draw the top circle as
        // selected. Forcing 1 keeps the bottom circle full. The field keeps that value until the
        // next scroll callback.
        if (position == 1 && offset == 0) offset = 1; //fixes buggy last position
        // At offset 0 with height 100, the top circle has radius 20 and alpha 255 and the bottom
        // has radius 14 and alpha 0, so it shows only its outline. At offset 0.5 both circles have
        // radius 17 and alpha 127.
        float radius = radiusMin + radiusDiff * (1-offset);
        paintFill.setAlpha((int) ((1-offset) * 255));
        // Integer halving of the width centres both circles horizontally.
        canvas.drawCircle(canvas.getWidth() / 2, circle1CenterY, radius, paintFill);
        canvas.drawCircle(canvas.getWidth() / 2, circle1CenterY, radius, paintStroke);
        radius = radiusMin + radiusDiff * offset;
        paintFill.setAlpha((int) (offset * 255));
        canvas.drawCircle(canvas.getWidth() / 2, circle2CenterY, radius, paintFill);
        canvas.drawCircle(canvas.getWidth() / 2, circle2CenterY, radius, paintStroke);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stores the fraction and the page index for onDraw, then schedules a redraw.
        offset = positionOffset;
        this.position = position;

        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Leaving means the previous page was 1 and the new one is not. Entering means the new
        // page is 1.
        boolean transitionLeave = selectedPage == 1 && position != 1;
        boolean transitionEnter = position == 1;
        if (transitionEnter) {
            Mixpanel.startTimer(getContext(), "Text Fling Written");
        }
        if (transitionLeave) {
            Mixpanel.textFlingWritten(getContext(), true);
        }
        selectedPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        boolean dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
        if (dragging) {
            // The cast throws ClassCastException if the context is not an Activity.
            KeyboardUtil.hideKeyboard((Activity) getContext());
        }
    }
}
