/*
 * Opens and closes groups with 200 ms alpha fades on the child rows currently on screen, and calls
 * a PendingActionHandler's commitPending when a press starts on no row. Expanding fades rows in
 * after the next layout. Collapsing fades rows out first and closes the group when the first row's
 * fade ends.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups open and close with their rows fading in and out, and which,
 * like TouchCapturingListView, tells a PendingActionHandler when a press lands outside every row.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 200;

    private PendingActionHandler emptySpaceListener;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked before super, so commitPending runs even when a row later consumes the gesture;
        // only ACTION_DOWN counts, so each gesture triggers it at most once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // INVALID_POSITION means the point is on no row, such as the empty area below the last
            // one.
            int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (pos == INVALID_POSITION && emptySpaceListener != null) {
                emptySpaceListener.commitPending();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null stops the empty-space notification.
     */
    public void setOnEmptySpaceClickedListener(PendingActionHandler listener) {
        this.emptySpaceListener = listener;
    }

    /**
     * Opens the group, then fades in those of its rows that are on screen.
     */
    public boolean expandGroupAnimated(final int groupPosition) {
        boolean expanded = expandGroup(groupPosition);
        // Posted so it runs after the list has laid out the new rows; run at once, the child views
        // would not include them yet.
        post(new Runnable() {
            @Override
            public void run() {
                for (View child : visibleChildren(groupPosition)) {
                    Animation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(ANIMATION_DURATION);
                    child.startAnimation(fadeIn);
                }
            }
        });
        // expandGroup's result, which is false when the group was already open.
        return expanded;
    }

    /**
     * Fades out the group's rows that are on screen, then closes the group.
     */
    public void collapseGroupAnimated(final int groupPosition) {
        List<View> children = visibleChildren(groupPosition);
        // Off-screen rows are not animated. With none on screen no fade would end, so the group is
        // closed at once.
        if (children.isEmpty()) {
            collapseGroup(groupPosition);
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(ANIMATION_DURATION);
            // All fades start together with the same duration, so the first one ending marks the
            // end of all of them. Closing the group earlier would remove rows mid-fade.
            if (i == 0) {
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        collapseGroup(groupPosition);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            children.get(i).startAnimation(fadeOut);
        }
    }

    private List<View> visibleChildren(int groupPosition) {
        List<View> children = new ArrayList<>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Child view i sits at flat position first + i. For example, with 10 first visible,
            // view 2 is at 12; that flat position is converted to its packed group and child
            // position.
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                children.add(getChildAt(i));
            }
        }
        return children;
    }
}
