/*
 * Shows a fling as a two-page vertical pager, with the camera page at index 0 and the text page at
 * index 1, both built from a parcelable bundle and a favourite flag passed in the fragment
 * arguments. newInstance stores the arguments, onCreate reads them back, and onCreateView binds
 * the views, fills the adapter and attaches a page listener. While the pages scroll, the listener
 * fades and scales the up and down indicator images, then snaps them on selection. The bundle's
 * sequence decides the label's visibility and what the exit button does, and a
 * CameraRecordingEvent switches touch interception on or off.
 */
package com.elrovex.fling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.activities.MainActivity;
import com.elrovex.fling.events.CameraRecordingEvent;
import com.elrovex.fling.utils.SendingFlingBundle;

import de.halfbit.tinybus.Subscribe;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class FlingsVerticalViewPagerFragment extends BaseFragment {

    @Bind(R.id.FlingPager) VerticalViewPager mPager;

    @Bind(R.id.viewpager_indicator_up_shown) ImageView  upShown;

    @Bind(R.id.viewpager_indicator_down_shown) ImageView  downShown;

    @Bind(R.id.layoutButtons) RelativeLayout layoutButtons;

    @Bind (R.id.textViewReceiverLabel) TextView textViewReceiverLabel;

    @Bind(R.id.imageButtonExit) ImageButton imageButtonExit;

    private FlingsPagerAdapter mAdapter;

    private boolean isUserFavourite;

    private SendingFlingBundle bundle;

    public FlingsVerticalViewPagerFragment() {

    }

    /**
     * Builds a separate fragment and never uses the receiver's own state; the argument keys must
     * match those read in onCreate.
     */
    public Fragment newInstance(SendingFlingBundle bundle, boolean isFavourite) {
        FlingsVerticalViewPagerFragment fragment = new FlingsVerticalViewPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("sending_fling_bundle", bundle);
        args.putBoolean("is_user_favourite", isFavourite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the bundle stays null, yet onCreateView dereferences it, so arguments
        // are a precondition.
        if (getArguments() != null) {
            bundle = getArguments().getParcelable("sending_fling_bundle");
            isUserFavourite = getArguments().getBoolean("is_user_favourite");
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vertical_view_pager_flings, container, false);
        ButterKnife.bind(this, rootView);

        textViewReceiverLabel.setText(getString(R.string.private_receiver_label) + " " + bundle.getCaption());
        // The label shows only for sequence 1, the same case in which exit goes back.
        textViewReceiverLabel.setVisibility(bundle.getSequence() == 1 ? View.VISIBLE : View.GONE);

        mAdapter = new FlingsPagerAdapter(getChildFragmentManager());
        // The order of adding fixes the page indexes (camera 0, text 1) that updateIndicators
        // relies on.
        mAdapter.addFragment(new MyCameraFragment().newInstance(bundle, isUserFavourite));
        mAdapter.addFragment(new FlingTextFragment().newInstance(bundle));

        mPager.setAdapter(mAdapter);
        // Sets the starting indicator state, since the listener only fires once the page changes.
        updateIndicators(mPager.getCurrentItem());
        mPager.setOnPageChangeListener(new PageIndicatorListener(this));

        if (bundle.getSequence() == 0) {
            imageButtonExit.setImageDrawable(getResources().getDrawable(R.drawable.fling_menu_icon));
        }

        return rootView;
    }

    /**
     * Any position other than 0 counts as the lower page; scale 1 shows an indicator and scale 0
     * hides it.
     */
    final void updateIndicators(int position) {

        if (position == 0) {
            upShown.setScaleX(1);
            upShown.setScaleY(1);
            downShown.setScaleX(0);
            downShown.setScaleY(0);
        } else {
            upShown.setScaleX(0);
            upShown.setScaleY(0);
            downShown.setScaleX(1);
            downShown.setScaleY(1);
        }
    }

    @OnClick(R.id.imageButtonExit) public void onExitButtonClick() {
        // Sequence values other than 0 and 1 do nothing.
        switch (bundle.getSequence()) {
            case 0:
                ((MainActivity) getActivity()).showInboxPage();
                break;
            case 1:
                getActivity().onBackPressed();
                // An enter animation of 0 means only the outgoing slide to the bottom plays.
                getActivity().overridePendingTransition(0, R.anim.to_bottom);
                break;
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views along with the view hierarchy.
        ButterKnife.unbind(this);
    }

    @Subscribe public void onLockViewPagerEvent(CameraRecordingEvent event) {
        if (event.locked) {
            // Passes the locked flag to the pager's ancestors so they stop or resume intercepting
            // touches while recording.
            mPager.requestDisallowInterceptTouchEvent(true);
        } else {
            mPager.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Static, so the only link to the fragment is the explicit field.
     */
    private static class PageIndicatorListener implements ViewPager.OnPageChangeListener {
        final FlingsVerticalViewPagerFragment fragment;

        PageIndicatorListener(FlingsVerticalViewPagerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset of 0 means the pager is resting on a page, and that state is left to
            // onPageSelected.
            if (positionOffset != 0.0F) {
                // Both scales bottom out at 0.67; at offset 0.3 the up scale is 0.7 and the down
                // scale 0.67.
                float upScale = Math.max(0.67F, 1.0F - positionOffset);
                float downScale = Math.max(0.67F, positionOffset);
                // Fade out
                this.fragment.upShown.setAlpha((1.0F - positionOffset - 0.3F) / 0.7F);
                this.fragment.upShown.setScaleX(upScale);
                this.fragment.upShown.setScaleY(upScale);
                // Alpha rises from 0 at offset 0.3 to 1 at offset 1; at offset 0.65 both arrows
                // sit at 0.5.
                this.fragment.downShown.setAlpha((positionOffset - 0.3F) / 0.7F);
                this.fragment.downShown.setScaleX(downScale);
                this.fragment.downShown.setScaleY(downScale);
            }
        }

        @Override
        public void onPageSelected(int position) {
            this.fragment.updateIndicators(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
