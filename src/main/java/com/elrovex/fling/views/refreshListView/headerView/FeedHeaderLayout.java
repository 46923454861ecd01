/*
 * Wraps an inflated header layout and places a PullToRefreshAnimationView at its bottom, so that
 * the pull-to-refresh container can use it as its header. Each state change from the container is
 * passed on to the animation view. The view is then moved so that it stays centred in the visible
 * part of this layout as the layout shifts with the pull distance.
 */
package com.elrovex.fling.views.refreshListView.headerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

public class FeedHeaderLayout extends LinearLayout implements
		PullToRefreshContainer.CustomSwipeRefreshHeadLayout {

	private static final boolean DEBUG = false;

	private PullToRefreshAnimationView pullToRefreshAnimationView;
	
	private ViewGroup mContainer;

	public FeedHeaderLayout(Context context) {
		super(context);
		setupLayout();
	}

	@SuppressLint("InflateParams") private void setupLayout() {

		final ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The layout is inflated without a root, so its own layout params are replaced by lp when
		// it is added below.
		mContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.feed_refresh_header, null);
		
		setGravity(Gravity.BOTTOM);	
		
		pullToRefreshAnimationView = new PullToRefreshAnimationView(getContext());
		// The view spans the full width and is one sprite square tall. The bottom rule works only
		// because the inflated root is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenUtils.dpToPx(PullToRefreshAnimationView.SPRITE_DIM_IN_DP));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pullToRefreshAnimationView.setLayoutParams(params);
		
		mContainer.addView(pullToRefreshAnimationView);
		
		addView(mContainer, lp);
	}

	/**
	 * Switches the container background between opaque white and transparent. The animation view
	 * draws on top either way.
	 */
	public void setWhiteBackgroundEnabled(boolean enable) {
		if (enable) {
			mContainer.setBackgroundColor(Color.WHITE);
		} else {
			mContainer.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void onStateChange(PullToRefreshContainer.State incomingState, PullToRefreshContainer.State actualState) {
		pullToRefreshAnimationView.onStateChange(incomingState, actualState);
		
		// center the animation view in the cliped parent
		// but the parent can move up depending on the pull distance
		float parentY = ((View)mContainer.getParent()).getY();
		int parentHeight = ((View)mContainer.getParent()).getHeight();
		// Example: parent height 300, parent y -200 and view height 70 give 300 - 50 - 35 = 215,
		// so the view centre sits at 250, midway through the visible band from 200 to 300. With
		// parent y 0 the result is 115, centre 150.
		float newY = parentHeight - (parentHeight + parentY) / 2 - pullToRefreshAnimationView.getHeight() / 2;
		pullToRefreshAnimationView.setY(newY);
	}

}
