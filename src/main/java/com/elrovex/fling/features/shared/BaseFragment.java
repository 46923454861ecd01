/*
 * Base fragment that restores and saves its annotated state with Icepick, makes its root view
 * clickable, and tracks visibility from setMenuVisibility, forwarding each change to
 * onFragmentVisibilityChange for subclasses.
 */
package com.elrovex.fling.features.shared;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import icepick.Icepick;

public class BaseFragment extends Fragment {
	
	protected boolean isThisFragmentVisible = false;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// A clickable root consumes taps, so fragments added beneath it in the same container
		// don't receive them.
		view.setClickable(true);
		
		super.onViewCreated(view, savedInstanceState);

        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Null when the fragment is detached or hosted by any other activity.
     */
    public HomeActivity getHomeActivity() {
		
		if (getActivity() instanceof HomeActivity) {
			return (HomeActivity)getActivity();
		}	
		
		return null;
	}
	
	public boolean isThisFragmentVisible() {
		return isThisFragmentVisible;
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {	
		super.setMenuVisibility(menuVisible);
		
		isThisFragmentVisible = menuVisible;
		
		onFragmentVisibilityChange(menuVisible);
	}
	
	protected void onFragmentVisibilityChange(boolean fragmentVisible) {
		
	}
}
