/*
 * Lets a listener react when a touch starts outside every row. On each ACTION_DOWN that
 * pointToPosition places on no item, commitPending is called before the list handles the touch as
 * usual. The event itself is never consumed here.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TouchCapturingListView extends ListView {
    private PendingActionHandler emptySpaceListener;

    public TouchCapturingListView(Context context) {
        super(context);
    }

    public TouchCapturingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCapturingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int pos = pointToPosition(
                    (int) ev.getX(),
                    (int) ev.getY());
            if (pos == INVALID_POSITION) {
                if (emptySpaceListener != null) {
                    emptySpaceListener.commitPending();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Null clears the listener, and the touch check then skips the call.
     */
    public void setOnEmptySpaceClickedListener(PendingActionHandler listener) {
        this.emptySpaceListener = listener;
    }
}
