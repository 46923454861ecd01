/*
 * Hosts a vertical two-page pager (camera, then text) with a page indicator, and turns an upward
 * drag on a send control into a 3D tilt and shrink of that pager. Releasing after enough upward
 * travel runs a send sequence: the pager flies off the top, a looping send video plays, the app
 * moves to the user profile, and the active page is reset. onCreateView must run first, because it
 * binds the views and creates the adapter that every other method uses. A media error flag, set by
 * the video's error listener and read by the delayed send runnables, switches on a still-image
 * fallback.
 */
package com.elrovex.fling.features.compose;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.app.interfaces.FlingSendingFragmentInterface;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.views.CustomVerticalViewPager;
import com.elrovex.fling.views.TextureVideoView;
import com.elrovex.fling.views.VerticalIndicator;
import com.elrovex.fling.views.ViewPagerEnablingInterface;

import java.util.ArrayList;

public class ComposeFragment extends BaseFragment implements ViewPagerEnablingInterface {

    @Bind(R.id.compose_viewpager) CustomVerticalViewPager viewPager;
    @Bind(R.id.compose_vertical_indicator) VerticalIndicator indicator;
    @Bind(R.id.compose_first_frame) ImageView firstFrame;
    @Bind(R.id.compose_send_videoview) TextureVideoView sendVideoView;
    @Bind(R.id.compose_send_videoview_fallback) ImageView sendVIdeoViewFallback;

    private ComposePagerAdapter mPageAdapter;
    private float maxY;
    /**
     * Raw Y where the current drag began; each drag that ends without sending sets it back to this
     * value.
     */
    private float startingTouchY = Float.MIN_VALUE;
    /**
     * Tilt starts only once drag progress passes 10%.
     */
    private final float cutOff = 0.10f;
    private boolean shouldShowVideoFallback;

    /**
     * Page indexes, matching the order in which ComposePagerAdapter adds its fragments.
     */
    public static final int CAMERA = 0;
    public static final int TEXT = CAMERA + 1;

    public ComposeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_compose, container, false);
        ButterKnife.bind(this, rootView);

        mPageAdapter = new ComposePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mPageAdapter);
        viewPager.setOnPageChangeListener(indicator);

        // Only records the failure; the runnables in startSendFlingAnim check this flag and show a
        // fallback image over the video.
        sendVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                shouldShowVideoFallback = true;
                return false;
            }
        });
        sendVideoView.setDataSource(getResources().openRawResourceFd(R.raw.send_fling_video));
        sendVideoView.setLooping(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Because instantiateItem writes back the instance the FragmentManager actually uses, this
     * returns the attached camera fragment once that page exists.
     */
    public ComposeCameraFragment getCameraFragment() {
        return (ComposeCameraFragment)mPageAdapter.getItem(CAMERA);
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        viewPager.setPagingEnabled(enabled);
    }

    public void goToPage(int pageNum) {
        viewPager.setCurrentItem(pageNum);
    }

    public void setVerticalIndicatorVisibility(boolean visible) {
        if (visible) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public boolean onSendTouch(View v, MotionEvent event, FlingSendingFragmentInterface activeFragment) {
        float y = event.getRawY();
        // Fraction of the required upward travel, worked out for every event; on ACTION_DOWN it
        // uses the previous drag's values and is not used.
        float progress = (startingTouchY - y) / maxY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A full drag is one third of the starting raw Y: a press at 900 gives maxY 300, so
            // moving to 750 gives progress 0.5 and reaching 600 gives 1.
            maxY = y / 3;
            startingTouchY = y;
            firstFrame.setVisibility(View.VISIBLE);
            sendVideoView.resetToStart();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a real ACTION_UP can send; a cancel past the threshold just restores the UI.
            if (progress >= 1 && event.getAction() == MotionEvent.ACTION_UP) {
                // finish
                activeFragment.setUIAlpha(0.0f);
                startSendFlingAnim(activeFragment);
            } else {
                // A release with under 3% upward travel, which is close to a tap, plays a bounce
                // that ends with help text. Any other release that does not send restores full UI
                // alpha. Both cases then put the pager back over 300 ms.
                if (progress < 0.03f && event.getAction() == MotionEvent.ACTION_UP) {
                    startFlingSendHelpAnim(activeFragment);
                } else {
                    activeFragment.setUIAlpha(1.0f);
                }
                startingTouchY = Float.MIN_VALUE;
                viewPager.animate().rotationX(0).scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            }
        } else {
            // Map Touch Progress to animate rotation (3D)
            if (progress >= 1 || progress <= 0) {
                // done
            } else {
                // Tilt grows with the square of progress past the cutoff: at 0.7 it is 83.33 ×
                // 0.6² = 30°, and near 1 it approaches 67.5°.
                if (progress > cutOff) {
                    viewPager.setRotationX(83.333333f * ((progress - cutOff) * (progress - cutOff)));
                }
                // At progress 0.5 the pager is scaled to 0.7 wide and 0.6 tall, and the UI alpha
                // below is 0.25. Alpha reaches 0 at progress 2/3.
                viewPager.setScaleX(1.0f - (0.6f * progress));
                viewPager.setScaleY(1.0f - (0.8f * progress));
                activeFragment.setUIAlpha(1.0f - (1.5f * progress));
            }
        }

        return true;
    }

    /**
     * Starts the fly-off animation: the pager rises by its own height over 850 ms while it rotates
     * flat and shrinks to 0.15 over 300 ms. Three steps are then posted on the pager's queue: the
     * video at 900 ms, the profile redirect at 3450 ms and the restore at 3850 ms. sendFling is
     * called right after the posts.
     */
    private void startSendFlingAnim(final FlingSendingFragmentInterface activeFragment) {
        sendVideoView.setVisibility(View.INVISIBLE);
        ObjectAnimator rotAnim = ObjectAnimator.ofFloat(viewPager, "rotationX", 0).setDuration(300);
        ObjectAnimator posAnim = ObjectAnimator.ofFloat(viewPager, "y", -viewPager.getHeight()).setDuration(850);
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(viewPager, "scaleX", 0.15f).setDuration(300);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(viewPager, "scaleY", 0.15f).setDuration(300);
        AnimatorSet s = new AnimatorSet();
        s.playTogether(rotAnim, posAnim, scaleAnimX, scaleAnimY);
        s.start();

        final Runnable redirectToProfileWithWhiteFading = new Runnable() {
            @Override
            public void run() {
                // The redirect can fire after the fragment has left its activity, so it is skipped
                // then. The cast requires the host to be HomeActivity.
                if (getActivity() != null) {
                    ((HomeActivity)getActivity()).goToUserProfileWithWhiteFading();
                }
            }
        };

        Runnable startSendFlingVideo = new Runnable() {
            @Override
            public void run() {
                // Tapping the video skips ahead: it stops playback, redirects at once and removes
                // the pending redirect so it does not run twice. The posted restore still runs at
                // 3850 ms.
                sendVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendVideoView.stop();
                        redirectToProfileWithWhiteFading.run();
                        viewPager.removeCallbacks(redirectToProfileWithWhiteFading);
                        sendVideoView.setOnClickListener(null);
                    }
                });
                sendVideoView.seekTo(0);
                sendVideoView.play();
                sendVideoView.setVisibility(View.VISIBLE);
                // After a media error, a still first frame covers the video view.
                if (shouldShowVideoFallback) {
                    sendVIdeoViewFallback.setImageResource(R.drawable.send_fling_first_frame);
                    sendVIdeoViewFallback.setVisibility(View.VISIBLE);
                }
            }
        };

        final Runnable restoreFragmentAfterSendFling = new Runnable() {
            @Override
            public void run() {
                // Clears the tap handler in case the video was never tapped.
                sendVideoView.setOnClickListener(null);
                if (shouldShowVideoFallback) {
                    sendVIdeoViewFallback.setVisibility(View.INVISIBLE);
                }
                activeFragment.resetToOriginal();
            }
        };

        viewPager.postDelayed(startSendFlingVideo, 900);
        viewPager.postDelayed(redirectToProfileWithWhiteFading, 3450);
        viewPager.postDelayed(restoreFragmentAfterSendFling, 3850);

        activeFragment.sendFling();
    }

    /**
     * Plays the bounce animation on the pager, and the active fragment shows its help text when it
     * ends.
     */
    private void startFlingSendHelpAnim(final FlingSendingFragmentInterface activeFragment) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fling_send_fail_bounce);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activeFragment.showSendFlingHelpText();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewPager.startAnimation(anim);
    }

    /**
     * Undoes every property the drag and the fly-off change, including the y offset, and hides the
     * video and the first-frame image.
     */
    void resetViewPagerToOriginalLayout() {
        viewPager.setRotationX(0);
        viewPager.setScaleX(1.0f);
        viewPager.setScaleY(1.0f);
        viewPager.setY(0);
        sendVideoView.resetToStart();
        sendVideoView.setVisibility(View.INVISIBLE);
        firstFrame.setVisibility(View.INVISIBLE);
    }


    /**
     * Creates both page fragments up front, in index order.
     */
    public class ComposePagerAdapter extends FragmentPagerAdapter {

        // ArrayList to store the fragments in
        private final ArrayList<BaseFragment> fragments = new ArrayList<>();

        public ComposePagerAdapter(FragmentManager fm) {
            super(fm);
            // fragments are added to the ArrayList in the order they should be added to the ViewPager
            fragments.add(new ComposeCameraFragment());
            fragments.add(new ComposeTextFragment());

        }

        @Override
        public Fragment getItem(int position) {
            // return the fragment at position
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment already held by the FragmentManager, for
            // example after recreation, instead of the one from getItem. Storing it keeps getItem
            // and getCameraFragment pointing at the live instance.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Always 2, because the constructor adds two pages and the list is never resized.
            return fragments.size();
        }
    }
}
