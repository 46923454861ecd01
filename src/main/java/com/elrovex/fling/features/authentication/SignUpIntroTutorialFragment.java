/*
 * Runs a sign-up tutorial in which the user drags a send arrow upward to fling a looping preview
 * card off screen. onCreateView binds the views and sets up both videos with image fallbacks for
 * errors. moveFlingOntouch turns each drag into a progress value that tilts and shrinks the card,
 * and a full drag starts a one-time send animation. That animation reveals the send video and
 * later posts openHomeActivityRunnable, which asks the host AuthActivity to open the home screen;
 * a send-video error can post the same runnable sooner, and onDestroyView cancels it.
 */
package com.elrovex.fling.features.authentication;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.elrovex.fling.R;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.utils.helpers.ABTestsHelper;
import com.elrovex.fling.views.TextureVideoView;

public class SignUpIntroTutorialFragment extends BaseFragment implements BaseActivity.OnBackPressedListener {

    /**
     * Set by openHomeActivityRunnable so that a later send-video error does not schedule a second
     * request.
     */
    private boolean homeActivityRequested = false;

    /**
     * Set once a complete drag has started the send animation.
     */
    private boolean sendFlingStarted = false;

    //region Views
    @Bind(R.id.compose_video_preview) TextureVideoView videoPreview;
    @Bind(R.id.compose_video_preview_fallback) ImageView videoPreviewFallback;
    @Bind(R.id.compose_container_ui) RelativeLayout containerUI;
    @Bind(R.id.compose_send_videoview) TextureVideoView sendVideoView;
    @Bind(R.id.compose_send_videoview_fallback) ImageView sendVideoViewFallback;
    @Bind(R.id.compose_first_frame) ImageView firstFrame;
    @Bind(R.id.compose_send_fling) ImageView sendArrow;
    @Bind(R.id.sign_up_tutorial_red_finger) View finger;
    //endregion

    private void startSendFlingAnim() {
        // The send video is started and paused while hidden; the 900 ms callback below rewinds it
        // to 0 and plays it after the card's 850 ms climb has ended.
        sendVideoView.setVisibility(View.INVISIBLE);
        sendVideoView.play();
        sendVideoView.pause();
        ObjectAnimator rotAnim = ObjectAnimator.ofFloat(containerUI, "rotationX", 0).setDuration(300);
        // Moves the card up by its own height over 850 ms, while the 300 ms animators flatten its
        // tilt and shrink it to 15%; all four start together.
        ObjectAnimator posAnim = ObjectAnimator.ofFloat(containerUI, "y", -containerUI.getHeight()).setDuration(850);
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(containerUI, "scaleX", 0.15f).setDuration(300);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(containerUI, "scaleY", 0.15f).setDuration(300);

        AnimatorSet s = new AnimatorSet();
        s.playTogether(rotAnim, posAnim, scaleAnimX, scaleAnimY);
        s.start();
        containerUI.postDelayed(() -> {
            sendVideoView.seekTo(0);
            sendVideoView.play();
            sendVideoView.setVisibility(View.VISIBLE);
        }, 900);
        // Home opens 3900 ms after the fling, about 3 s after the send video appears;
        // onDestroyView removes this post but not the 900 ms one above.
        containerUI.postDelayed(openHomeActivityRunnable, 3900);
    }

    private void startFlingSendHelpAnim() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fling_send_fail_bounce);
        containerUI.startAnimation(anim);
    }

    //region Lifecycle
    private ViewGroup rootView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_signup_intro_tutorial, container, false);
        ButterKnife.bind(this, rootView);

        videoPreview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                videoPreviewFallback.setImageResource(R.drawable.fallback_first_fake_fling);
                return false;
            }
        });

        sendVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                // Once home has been requested nothing new is posted; otherwise any pending post,
                // such as the 3900 ms one, is removed first, so a 500 ms post replaces it instead
                // of running alongside it.
                if (!homeActivityRequested) {
                    containerUI.removeCallbacks(openHomeActivityRunnable);
                    containerUI.postDelayed(openHomeActivityRunnable, 500);
                }
                sendVideoViewFallback.setImageResource(R.drawable.send_fling_first_frame);
                return false;
            }
        });

        sendVideoView.resetToStart();
        sendVideoView.setDataSource(getResources().openRawResourceFd(R.raw.first_time_sending_fling));
        sendVideoView.setLooping(true);

        // Show the preview video and loop it
        videoPreview.setVisibility(View.VISIBLE);
        videoPreview.setDataSource(getResources().openRawResourceFd(R.raw.first_fake_fling_video));
        videoPreview.setLooping(true);
        videoPreview.play();

        firstFrame.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onDestroyView() {
        containerUI.removeCallbacks(openHomeActivityRunnable);
        super.onDestroyView();
    }
    //endregion

    @OnTouch({ R.id.compose_video_preview, R.id.compose_video_preview_fallback }) public boolean onTouch(View v, MotionEvent event) {
        // On touch-down the send arrow pulses to 1.5 times its size over 150 ms and shrinks back
        // over the next 150 ms; returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendArrow.animate().scaleX(1.5f).setDuration(150).start();
            sendArrow.animate().scaleY(1.5f).setDuration(150).start();
            sendArrow.postDelayed(new Runnable() {
                @Override public void run() {
                    sendArrow.animate().scaleY(1.0f).setDuration(150).start();
                    sendArrow.animate().scaleX(1.0f).setDuration(150).start();
                }
            }, 150);
        }
        return false;
    }

    //region Touch
    private float maxY;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one. While this reset value
     * is set, any positive raw Y gives a negative progress, so moves without a new touch-down
     * change nothing.
     */
    private float startingTouchY = Float.MIN_VALUE;
    private final float cutOff = 0.3f;

    @OnTouch(R.id.compose_send_fling) public boolean moveFlingOntouch(View v, MotionEvent event) {
        float y = event.getRawY();
        // Computed from the previous touch-down before the action is checked, so on ACTION_DOWN
        // itself this value is not used.
        float progress = (startingTouchY - y) / maxY;

        // Get user starting touch coordinate
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Full progress is reached after moving up by a third of the starting raw Y: a
            // touch-down at 900 gives maxY 300, so progress is 0.5 at 750 and 1 at 600.
            maxY = y / 3.0f;
            startingTouchY = y;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Drop
            if (progress >= 1f) {
                // Keeps the send animation from starting twice; the card is not reset on this
                // path, so it stays where the animation leaves it.
                if (!sendFlingStarted) {
                    sendFlingStarted = true;
                    startSendFlingAnim();
                }
                return true;
            }
            else if (progress < 0.03f) {
                // A tap or a drag under 3% bounces the card as a hint.
                startFlingSendHelpAnim();
            }

            startingTouchY = Float.MIN_VALUE;
            containerUI.animate().rotationX(0).scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }

        // Only transform the card while the drag progress is within range
        if (progress >= 1f || progress <= 0f) {
            return true;
        }

        if (progress > cutOff) {
            // The tilt grows with the square of the progress past the cut-off. At progress 0.5 it
            // is 107.14286 times 0.04, about 4.29 degrees, and at 1 it reaches 107.14286 times
            // 0.49, which is 52.5 degrees.
            containerUI.setRotationX(107.14286f * ((progress - cutOff) * (progress - cutOff)));
        }

        // As progress nears 1, width shrinks towards 0.4 and height towards 0.2 of their size; at
        // 0.5 they are 0.7 and 0.6.
        containerUI.setScaleX(1.0f - 0.6f * progress);
        containerUI.setScaleY(1.0f - 0.8f * progress);

        return true;
    }
    //endregion

    @Override public boolean onBackPressed() {
        return true;
    }

    //region Data request
    private final Runnable openHomeActivityRunnable = () -> getActivity().runOnUiThread(() -> {
        // The host is cast to AuthActivity, so the fragment must live in one. The flag is set
        // before the call so that the send-video error handler stops posting.
        homeActivityRequested = true;
        ((AuthActivity) getActivity()).openHomeActivity(ABTestsHelper.getInstance().shouldOpenCameraAfterSignUp(((AuthActivity) getActivity()).getRegistrationData()));
    });
    //endregion
}
