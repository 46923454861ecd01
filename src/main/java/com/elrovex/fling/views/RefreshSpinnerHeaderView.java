/*
 * Pull-to-refresh header that inflates a layout containing a spinner image and drives it from the
 * container's state callbacks. While the user pulls (normal or ready state) the spinner's rotation
 * follows the pull percentage; on entering the refreshing state a looping rotate animation starts,
 * and returning to normal clears it. A size multiplier scales the spinner's layout size once at
 * construction.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

/**
 * Custom header view for refreshing list with the classic spinner indicator
 */
public class RefreshSpinnerHeaderView extends LinearLayout implements PullToRefreshContainer.CustomSwipeRefreshHeadLayout {

    ImageView spinner;

    public RefreshSpinnerHeaderView(Context context) {
        // Uses a multiplier of 1, leaving the spinner's layout size unchanged.
        this(context, 1);
    }

    public RefreshSpinnerHeaderView(Context context, float spinnerSizeMultiplier) {
        super(context);

        setupViews(spinnerSizeMultiplier, R.layout.refresh_spinner_header_layout, R.id.header_refresh_spinner);
    }

    public RefreshSpinnerHeaderView(Context context, float spinnerSizeMultiplier, int layoutAsset, int spinningAsset){
        super(context);

        setupViews(spinnerSizeMultiplier, layoutAsset, spinningAsset);
    }

    /**
     * Inflates the layout to fill this view, then looks up the spinner by id and scales its layout
     * width and height in place; 40 px with a multiplier of 1.5 becomes 60 px.
     */
    private void setupViews(float spinnerSizeMultiplier, int layoutAsset, int spinningAsset){
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutAsset, null);

        addView(container, lp);

        // The id is searched after addView, so it must exist inside the given layout or the cast
        // receives null.
        spinner = (ImageView) findViewById(spinningAsset);
        ViewGroup.LayoutParams spinnerLP = spinner.getLayoutParams();
        spinnerLP.height = (int) (spinnerLP.height * spinnerSizeMultiplier);
        spinnerLP = spinner.getLayoutParams();
        spinnerLP.width = (int) (spinnerLP.width * spinnerSizeMultiplier);
    }

    @Override
    public void onStateChange(PullToRefreshContainer.State currentState, PullToRefreshContainer.State lastState) {
        boolean hasStateChanged = currentState.getRefreshState() != lastState.getRefreshState();

        // Normal and ready track the pull. Refreshing starts the loop only on entry, so repeated
        // refreshing callbacks don't restart it. Returning to normal clears the loop.
        switch (currentState.getRefreshState()){
            case PullToRefreshContainer.State.STATE_NORMAL:
                if(hasStateChanged){
                    spinner.clearAnimation();
                }

                rotateSpinner(currentState.getPercent());
                break;
            case PullToRefreshContainer.State.STATE_READY:
                rotateSpinner(currentState.getPercent());
                break;
            case PullToRefreshContainer.State.STATE_REFRESHING:
                if(hasStateChanged){
                    spinner.startAnimation(AnimationUtils.getInstance().getRotateAnimation());
                }
                break;
        }
    }

    private void rotateSpinner(float percent){
        // One full turn per full pull: a percent of 0.25 gives 90 degrees.
        spinner.setRotation(360 * percent);
    }
}
