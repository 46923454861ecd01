/*
 * ViewPager whose touch handling can be switched off by setPagingEnabled, while pages can still be
 * changed from code.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager which can disable page swiping
 */
public class CustomViewPager extends ViewPager implements ViewPagerEnablingInterface {

    private boolean isPagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit: while paging is off, ViewPager never sees the event and false reports it
        // unhandled, so no drag can start.
        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches to the child views while paging is off.
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
