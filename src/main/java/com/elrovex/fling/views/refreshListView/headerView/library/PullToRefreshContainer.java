package com.elrovex.fling.views.refreshListView.headerView.library;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;

/**
 * Gives pull to refresh to the list (or other scrolling view) inside it. When the list is at its
 * top, pulling down moves the content down and uncovers the head view above it. Released past the
 * trigger distance, the content stays open by that distance while refreshing, and the
 * OnRefreshListener is called; refreshComplete closes it again.
 *
 * The head view is told of every change through CustomSwipeRefreshHeadLayout.onStateChange. Its
 * State holds the refresh state (STATE_NORMAL 0: pulled less than the trigger distance,
 * STATE_READY 1: pulled past it, STATE_REFRESHING 2, STATE_COMPLETE 3: closing after the
 * refresh) and the pulled distance as a fraction of the trigger distance (up to 2).
 */
public class PullToRefreshContainer extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Implemented by head views.
     */
    public interface CustomSwipeRefreshHeadLayout {
        void onStateChange(State currentState, State lastState);
    }

    public static class State {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_REFRESHING = 2;
        public static final int STATE_COMPLETE = 3;

        private final int refreshState;
        private final float percent;

        public State(int refreshState, float percent) {
            this.refreshState = refreshState;
            this.percent = percent;
        }

        public int getRefreshState() {
            return refreshState;
        }

        /**
         * Pulled distance divided by the trigger distance: 1 at the trigger distance, 2 at the
         * largest pull.
         */
        public float getPercent() {
            return percent;
        }
    }

    private static final int DEFAULT_TRIGGER_DISTANCE_DP = 100;
    /**
     * The content can be pulled this many times the trigger distance.
     */
    private static final int MAX_PULL_FACTOR = 2;
    /**
     * The content follows the finger at half its speed.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 300;
    private static final int INVALID_POINTER = -1;

    private View headView;
    private CustomSwipeRefreshHeadLayout headLayout;
    private OnRefreshListener onRefreshListener;

    private int triggerDistance;
    private int currentOffset;
    private State currentState = new State(State.STATE_NORMAL, 0);

    private final int touchSlop;
    private float initialDownY;
    private float initialMotionY;
    private boolean isBeingDragged;
    private int activePointerId = INVALID_POINTER;

    private ValueAnimator offsetAnimator;

    public PullToRefreshContainer(Context context) {
        this(context, null);
    }

    public PullToRefreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = ScreenUtils.dpToPx(DEFAULT_TRIGGER_DISTANCE_DP, context);
    }

    // region setup
    /**
     * Sets the view shown above the content while it is pulled down.
     *
     * @param headView a View implementing CustomSwipeRefreshHeadLayout
     */
    public void setCustomHeadview(View headView) {
        if (this.headView != null) {
            removeView(this.headView);
        }
        this.headView = headView;
        this.headLayout = (CustomSwipeRefreshHeadLayout) headView;
        addView(headView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getMaxPullDistance()));
        headView.setTranslationY(currentOffset);
    }

    /**
     * @param triggerDistance pull distance in dp from which releasing starts a refresh
     */
    public void setTriggerDistance(int triggerDistance) {
        this.triggerDistance = ScreenUtils.dpToPx(triggerDistance, getContext());
        if (headView != null) {
            headView.getLayoutParams().height = getMaxPullDistance();
            headView.requestLayout();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    private int getMaxPullDistance() {
        return triggerDistance * MAX_PULL_FACTOR;
    }
    // endregion

    // region refreshing
    /**
     * Opens the head view and refreshes as if the user had pulled, unless a refresh is already
     * running.
     */
    public void startRefresh() {
        if (headView != null && currentState.getRefreshState() == State.STATE_NORMAL && !isBeingDragged) {
            startRefreshing();
        }
    }

    /**
     * Closes the head view after a refresh. Does nothing when no refresh is running.
     */
    public void refreshComplete() {
        if (currentState.getRefreshState() == State.STATE_REFRESHING) {
            setState(State.STATE_COMPLETE);
            animateOffsetTo(0);
        }
    }

    private void startRefreshing() {
        setState(State.STATE_REFRESHING);
        animateOffsetTo(triggerDistance);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void animateOffsetTo(int offset) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(currentOffset, offset);
        offsetAnimator.setDuration(ANIMATION_DURATION);
        offsetAnimator.setInterpolator(new DecelerateInterpolator());
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        offsetAnimator.addListener(new AnimEndListener() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                offsetAnimator = null;
                // Closed after a refresh or a short pull: ready for the next pull.
                if (!cancelled && currentOffset == 0) {
                    setState(State.STATE_NORMAL);
                }
            }
        });
        offsetAnimator.start();
    }

    /**
     * Moves the content and the head view to offset px below the top and tells the head view.
     * While not refreshing, the offset decides between STATE_NORMAL and STATE_READY.
     */
    private void moveTo(int offset) {
        currentOffset = Math.max(0, Math.min(offset, getMaxPullDistance()));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(currentOffset);
        }

        int refreshState = currentState.getRefreshState();
        if (refreshState == State.STATE_NORMAL || refreshState == State.STATE_READY) {
            refreshState = currentOffset >= triggerDistance ? State.STATE_READY : State.STATE_NORMAL;
        }
        setState(refreshState);
    }

    private void setState(int refreshState) {
        State lastState = currentState;
        currentState = new State(refreshState, currentOffset / (float) triggerDistance);
        if (headLayout != null) {
            headLayout.onStateChange(currentState, lastState);
        }
    }
    // endregion

    // region layout
    /**
     * The head view lies right above the top edge, so it is uncovered from its bottom as the
     * content moves down.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headView != null) {
            int height = headView.getMeasuredHeight();
            headView.layout(0, -height, headView.getMeasuredWidth(), 0);
        }
    }
    // endregion

    // region touch
    /**
     * Pulls start only while the content is at its top, no refresh is running and the content is
     * not moving back.
     */
    private boolean canStartPull() {
        return isEnabled() && headView != null && offsetAnimator == null
                && currentState.getRefreshState() != State.STATE_REFRESHING
                && currentState.getRefreshState() != State.STATE_COMPLETE
                && !canChildScrollUp();
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child.getVisibility() == View.VISIBLE && ViewCompat.canScrollVertically(child, -1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                isBeingDragged = false;
                initialDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                startDragIfNeeded(ev.getY(index));
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }

        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isBeingDragged && !canStartPull()) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                isBeingDragged = false;
                initialDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragIfNeeded(y);
                if (isBeingDragged) {
                    moveTo((int) ((y - initialMotionY) * DRAG_RATE));
                }
                break;
            }

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                int index = MotionEventCompat.getActionIndex(ev);
                activePointerId = ev.getPointerId(index);
                initialMotionY = ev.getY(index) - currentOffset / DRAG_RATE;
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    finishDrag();
                }
                activePointerId = INVALID_POINTER;
                return false;
        }

        return true;
    }

    private void startDragIfNeeded(float y) {
        if (!isBeingDragged && y - initialDownY > touchSlop) {
            initialMotionY = initialDownY + touchSlop;
            isBeingDragged = true;
        }
    }

    /**
     * Released past the trigger distance: refresh. Otherwise the content moves back.
     */
    private void finishDrag() {
        if (currentState.getRefreshState() == State.STATE_READY) {
            startRefreshing();
        } else {
            animateOffsetTo(0);
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = MotionEventCompat.getActionIndex(ev);
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // The finger that was pulling went up: another one takes over where the content is.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            initialMotionY = ev.getY(newPointerIndex) - currentOffset / DRAG_RATE;
        }
    }
    // endregion
}
