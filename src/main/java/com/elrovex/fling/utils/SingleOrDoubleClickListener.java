/*
 * Separates single clicks from double clicks. A first click starts a 250 ms timer. A second click
 * before the timer fires cancels it and calls onDoubleClick. If the timer runs with only one click
 * counted, onSingleClick is called, but no more than once per 700 ms. Because the counter is reset
 * to 0 after a double click, a third click starts a new cycle.
 */
package com.elrovex.fling.utils;

import android.os.Handler;
import android.view.View;

public abstract class SingleOrDoubleClickListener implements View.OnClickListener {

    private static final int DOUBLE_CLICK_TIME = 250;
    private static final int DOUBLE_SINGLE_CLICK_FILTER = 700; //in MS

    private volatile int clickCounter = 0;
    private long lastSingleClickForwarded;
    private final Handler handler = new Handler();

    @Override
    public void onClick(final View v) {
        clickCounter++;
        if (clickCounter == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickCounter == 1) {
                        clickCounter = 0;
                        // The span is measured from the last single click that was forwarded. For
                        // example, two lone clicks 500 ms apart forward only the first one.
                        long span = System.currentTimeMillis() - lastSingleClickForwarded;
                        if (span > DOUBLE_SINGLE_CLICK_FILTER) {
                            lastSingleClickForwarded = System.currentTimeMillis();
                            onSingleClick(v);
                        }
                    }
                }
            }, DOUBLE_CLICK_TIME);
        } else if (clickCounter == 2) {
            // Passing null removes every pending callback on this handler, which includes the
            // single-click timer.
            handler.removeCallbacksAndMessages(null);
            onDoubleClick(v);
            clickCounter = 0;
        }
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);

}
