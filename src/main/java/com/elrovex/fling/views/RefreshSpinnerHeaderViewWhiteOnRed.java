/*
 * Pull-to-refresh header with a fixed white-on-red layout and a red background, driving its
 * spinner image from the container's state callbacks. Pull progress in the normal and ready states
 * sets the spinner's rotation directly, entering the refreshing state starts a looping rotate
 * animation, and returning to normal clears it.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

public class RefreshSpinnerHeaderViewWhiteOnRed extends LinearLayout implements PullToRefreshContainer.CustomSwipeRefreshHeadLayout {

    private final ImageView spinner;

    public RefreshSpinnerHeaderViewWhiteOnRed(Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.refresh_spinner_header_layout_white_on_red, null);

        addView(container, lp);

        // The background colour is set on this outer layout, so it covers the whole header area
        // around the inflated content.
        setBackgroundColor(ContextCompat.getColor(context, R.color.red_secondary));

        spinner = (ImageView) findViewById(R.id.header_refresh_spinner);
    }

    @Override
    public void onStateChange(PullToRefreshContainer.State currentState, PullToRefreshContainer.State lastState) {
        boolean hasStateChanged = currentState.getRefreshState() != lastState.getRefreshState();

        switch (currentState.getRefreshState()){
            case PullToRefreshContainer.State.STATE_NORMAL:
                // Clears the refreshing loop only on entering normal, so rotation set from the
                // pull percent applies without a running animation.
                if(hasStateChanged){
                    spinner.clearAnimation();
                }

                rotateSpinner(currentState.getPercent());
                break;
            case PullToRefreshContainer.State.STATE_READY:
                rotateSpinner(currentState.getPercent());
                break;
            case PullToRefreshContainer.State.STATE_REFRESHING:
                // Starts the loop only when entering the refreshing state, so repeated callbacks in
                // that state don't restart it.
                if(hasStateChanged){
                    spinner.startAnimation(AnimationUtils.getInstance().getRotateAnimation());
                }
                break;
        }
    }

    private void rotateSpinner(float percent){
        // Half a turn per full pull, unlike the 360-degree spinner header: a percent of 0.5 gives
        // 90 degrees.
        spinner.setRotation(180 * percent);
    }
}
