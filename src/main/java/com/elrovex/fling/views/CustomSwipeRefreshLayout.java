/*
 * A pull-to-refresh layout whose gesture interception can be switched off. While touchDisabled is
 * set, onInterceptTouchEvent always returns false, so touches go straight to the children and the
 * refresh pull cannot begin through interception; otherwise the parent class decides.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private float touchSlop;
    private boolean touchDisabled = false;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    public void setTouchDisabled(boolean touchDisabled){this.touchDisabled = touchDisabled;}
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchDisabled ? false : super.onInterceptTouchEvent(event);
    }
}
