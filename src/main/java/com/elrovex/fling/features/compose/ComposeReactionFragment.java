/*
 * Camera screen that records a photo or short video as a reaction to one fling, then sends it when
 * the user swipes the whole view upward. newInstance stores the fling id, the opening source and
 * the sender's name in arguments, and onCreateView reads them back. cameraRunningFlag and
 * recordingVideoFlag gate preview, recording and stopping, which must follow one another in order.
 * When a recording stops, a looping TextureVideoView plays the clip, and its prepare callback
 * switches to the video-taken mode. The swipe handler reads that mode to decide whether
 * FlingManager.sendReaction gets the photo or the video file path.
 */
package com.elrovex.fling.features.compose;

import android.animation.Animator;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.commonsware.cwac.camera.SimpleCameraHost;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.interfaces.FlingSendingFragmentInterface;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.utils.helpers.RememberHelper;
import com.elrovex.fling.views.TextureVideoView;
import com.elrovex.fling.views.VideoRecordProgress;

import java.io.File;

public class ComposeReactionFragment extends CameraCommonFragment
        implements VideoRecordProgress.VideoTimeLimitReachedListener, FlingSendingFragmentInterface {


    public static final String TAG = "ComposeReactionFragment";

    /**
     * Argument keys written by newInstance and read in onCreateView.
     */
    private static final String FLING_ID = "FLING_ID";
    private static final String SOURCE_THAT_OPENED = "SOURCE_THAT_OPENED";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String USERNAME = "USERNAME";

    /**
     * Set true only once cameraView.onResume has run; recording and stopping check it first.
     */
    private boolean cameraRunningFlag;
    /**
     * Stays true while the help text is faded in, so a second failed swipe does not start an
     * overlapping fade.
     */
    boolean animatingText;

    /**
     * Non-null only while a recorded clip is playing back; cleared by stopAndDestroyVideoPreview.
     */
    private TextureVideoView videoPreview;

    @Bind(R.id.compose_video_progress)
    VideoRecordProgress videoRecordProgress;

    @Bind(R.id.compose_main_container)
    RelativeLayout mainContainer;

    @Bind(R.id.compose_reaction_receiver_name)
    TextView receiverName;

    @Bind(R.id.compose_reaction_receiver_username)
    TextView receiverUsername;

    @Bind(R.id.compose_reaction_hide)
    ImageView hide;

    @Bind(R.id.compose_tv_send_fling_help)
    TextView sendFlingHelpText;

    private boolean recordingVideoFlag = false;

    /**
     * Both come from the arguments and are passed unchanged to FlingManager.sendReaction.
     */
    private int feedType;
    private int flingIdReactingTo;

    /**
     * screenHeight scales the swipe thresholds; startingTouchY holds the raw Y of the last
     * ACTION_DOWN.
     */
    private int screenHeight;
    private float startingTouchY;

    public ComposeReactionFragment() {
    }

    @Nullable
    @Override
    TextureVideoView videoPreview() {
        // Returns null unless a recorded clip is being previewed.
        return videoPreview;
    }

    public static ComposeReactionFragment newInstance(DBFling fling, int sourceThatOpenedThis) {
        ComposeReactionFragment fragment = new ComposeReactionFragment();
        Bundle b = new Bundle();

        b.putInt(FLING_ID, fling.getId());
        b.putInt(SOURCE_THAT_OPENED, sourceThatOpenedThis);

        // The sender's names are preferred over the original user's; if both are null, the name
        // keys are never set.
        if (fling.getSender() != null) {
            b.putString(FIRST_NAME, fling.getSender().getFirstName());
            b.putString(USERNAME, fling.getSender().getUsername());
        } else if (fling.getOriginal_user() != null) {
            b.putString(FIRST_NAME, fling.getOriginal_user().getFirstName());
            b.putString(USERNAME, fling.getOriginal_user().getUsername());
        }

        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the camera view is created, matching the UI_MODE_FFC mode applied just below.
        isUsingFrontFacing = true;

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_compose_reaction, container, false);
        // Must run before changeUIMode, which touches the bound hide view.
        ButterKnife.bind(this, rootView);
        createHostAndAddCameraView();
        changeUIMode(UI_MODE_FFC);
        cameraButton.addListener(this);

        Bundle b = getArguments();
        if (b != null) {
            // The "" defaults keep toUpperCase from being called on null when newInstance stored
            // no names.
            receiverName.setText(b.getString(FIRST_NAME, ""));
            receiverUsername.setText(b.getString(USERNAME, "").toUpperCase());

            // Missing keys read as 0.
            flingIdReactingTo = b.getInt(FLING_ID, 0);
            feedType = b.getInt(SOURCE_THAT_OPENED);
        }
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        ((HomeActivity) getActivity()).setPagingEnabled(false);
        // Registers this fragment so onVideoTimeLimitReached fires when the progress bar fills.
        videoRecordProgress.addListener(this);
        return rootView;
    }

    @Override
    void changeUIMode(int mode) {
        super.changeUIMode(mode);

        // The camera modes and the photo-taken mode show the hide button. Other modes leave its
        // visibility as it is.
        switch (mode) {
            case UI_MODE_FFC:
            case UI_MODE_BACK_CAMERA:
                hide.setVisibility(View.VISIBLE);
                break;
            case UI_MODE_PHOTO_TAKEN:
                hide.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCameraPreview();
        ((HomeActivity) getActivity()).setCameraInComposeFlingEnabled(true);
    }

    @Override
    public boolean moveFlingOntouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because rootView itself moves with the finger, so
        // view-relative Y would shift under the drag.
        final float movedY = event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startingTouchY = movedY;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Positive when the finger moved up.
            float deltaY = startingTouchY - movedY;

            // Swiping up past 30% of the screen sends the reaction
            if (deltaY > screenHeight * 0.3f) {
                if (uiModeFlag == UI_MODE_PHOTO_TAKEN) {
                    FlingManager.sendReaction(photoFlingTaken, captionTextView.getText().toString(), captionTextView.getYPositionAsPercentage(), flingIdReactingTo, feedType);
                } else if (uiModeFlag == UI_MODE_VIDEO_TAKEN) {
                    File videoFile = currentHost.getLastVideoFile();
                    FlingManager.sendReaction(videoFile.getAbsolutePath(), captionTextView.getText().toString(), captionTextView.getYPositionAsPercentage(), flingIdReactingTo, feedType);
                    // The video playback view is torn down once its file path has been handed to
                    // sendReaction.
                    stopAndDestroyVideoPreview();
                }

                // Slides the view 110% of the screen height above the top over 500 ms, then pops
                // this fragment off the back stack.
                rootView.animate().y(-screenHeight * 1.1f).setDuration(500).setListener(new AnimEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            getFragmentManager().popBackStackImmediate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                // Auto-save is treated as on when the preference has never been set.
                if (Remember.getBoolean("AUTO_SAVE_MEDIA", true)) {
                    new SaveMediaTask().execute(shouldSaveAsVideo(), true);
                }

                // Stops later back presses from reaching this fragment's onBackPressed after the
                // send.
                try {
                    ((HomeActivity) getActivity()).removeOnBackPressedListener(this);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            } else if (deltaY < screenHeight * 0.01f) {
                startFlingSendHelpAnim();
            } else {
                rootView.animate().y(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaY = startingTouchY - movedY;
            // Clamped so a downward drag leaves the view at its resting position instead of
            // pushing it down.
            if (deltaY < 0) {
                deltaY = 0;
            }
            rootView.setY(-deltaY);
        }
        // Every event is consumed, so this handler receives the full gesture.
        return true;
    }

    @Override
    public boolean isRecordingVideoRightNow() {
        return recordingVideoFlag;
    }

    @Override
    boolean shouldSaveAsVideo() {
        return uiModeFlag == UI_MODE_VIDEO_TAKEN;
    }

    @Override
    void startCameraPreview() {
        // When no camera view exists yet, this only creates one and leaves cameraRunningFlag
        // false.
        if (!cameraRunningFlag) {
            if (cameraView == null) {
                createHostAndAddCameraView();
            } else {
                cameraRunningFlag = true;
                cameraView.onResume();
            }
        }
    }

    @Override
    void stopCameraPreview() {
        if (cameraRunningFlag) {
            // The recording is stopped while cameraRunningFlag is still true, because
            // stopVideoRecording does nothing once it is false.
            if (recordingVideoFlag) {
                stopVideoRecording();
            }
            cameraRunningFlag = false;
            cameraView.onPause();
        }
    }

    @Override
    SimpleCameraHost createHost(boolean facingFront) {
        // Single-shot mode and full-bleed preview are set for the camera view.
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(getActivity());
        builder.useFrontFacingCamera(facingFront);
        builder.useFullBleedPreview(true);
        builder.useSingleShotMode(true);
        return builder.build();
    }


    /**
     * Both cancel and hide close the keyboard, then route through the activity's back handling.
     */
    @OnClick(R.id.compose_cancel)
    public void cancelClick() {
        KeyboardUtil.hideKeyboard(getActivity());
        getActivity().onBackPressed();
    }

    @OnClick(R.id.compose_reaction_hide)
    public void hideReactionClick() {
        KeyboardUtil.hideKeyboard(getActivity());
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the activity state that onCreateView and onPause changed.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setCameraInComposeFlingEnabled(true);
        activity.setPagingEnabled(true);
        activity.setDisplayingReactionsComposer(false);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the activity treats the back press as handled here.
        cancelCompose();
        resetToOriginal();
        return true;
    }

    /**
     * These interface callbacks are no-ops here; sending is driven by moveFlingOntouch.
     */
    @Override
    public void showSendFlingHelpText() {
    }

    @Override
    public void sendFling() {
    }

    @Override
    public void setUIAlpha(float alpha) {
    }

    @Override
    public void resetToOriginal() {
        super.resetToOriginal();

        // Also removes any looping clip and hides the progress bar on top of the parent's reset.
        stopAndDestroyVideoPreview();
        videoRecordProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startVideoRecording() {
        toggleCoachmarkVisibility(false);
        RememberHelper.isFirstTime("CAMERA_PHOTO_TAKEN", true);

        // Ignored unless the camera is running and no recording is in progress.
        if (cameraRunningFlag && !recordingVideoFlag) {
            try {
                // Flash-on becomes torch so the light stays lit for the whole recording.
                if (selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                cameraView.record();
                recordingVideoFlag = true;
                videoRecordProgress.restart();
                videoRecordProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();

                // On failure the flash is cycled off and back on after 100 ms, an error toast
                // shows, and cameraButton is forced to state 1.
                if (selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                Toast.makeText(getContext(), getString(R.string.video_error_msg), Toast.LENGTH_SHORT).show();
                cameraButton.forceState(1);
                return;
            }
        }
    }

    @Override
    public void stopVideoRecording() {
        if (cameraRunningFlag && recordingVideoFlag) {
            // Cleared before stopRecording so a failure there cannot leave the flag stuck at true.
            recordingVideoFlag = false;
            try {
                cameraView.stopRecording();
                videoRecordProgress.setVisibility(View.INVISIBLE);

                // The just-recorded file becomes the looping preview; the mode changes to
                // video-taken once playback is prepared.
                File videoFile = currentHost.getLastVideoFile();
                createAndStartVideoPreview(videoFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.video_error_msg), Toast.LENGTH_SHORT).show();
                resetToOriginal();
                return;
            }
        }
        // The flash cycle from off back to on runs even when nothing was recording.
        if (selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
    }

    @Override
    public void onVideoTimeLimitReached() {
        stopVideoRecording();
        // Forces cameraButton to state 1, since the recording was not ended by the user.
        cameraButton.forceState(1);
    }

    private void startFlingSendHelpAnim() {
        // Plays the bounce animation on the whole view, then fades the help text in over 750 ms
        // and fades it out 3000 ms later.
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fling_send_fail_bounce);
        a.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (!animatingText) {
                    animatingText = true;
                    sendFlingHelpText.animate().alpha(1).setDuration(750).start();
                    sendFlingHelpText.postDelayed(() -> {
                        sendFlingHelpText.animate().alpha(0).setDuration(750).start();
                        animatingText = false;
                    }, 3000);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(a);
    }

    private void createAndStartVideoPreview(String path) {
        videoPreview = new TextureVideoView(getContext());
        videoPreview.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Index 1 in mainContainer places the clip directly above the child at index 0.
        mainContainer.addView(videoPreview, 1);
        videoPreview.setDataSource(path);
        videoPreview.setLooping(true);
        videoPreview.play();
        videoPreview.setListener(new TextureVideoView.MediaPlayerListener() {

            @Override
            public void onVideoPrepared() {
                // Only after preparation does the mode become video-taken, which lets the swipe
                // handler send the file.
                changeUIMode(UI_MODE_VIDEO_TAKEN);
            }

            @Override
            public void onVideoEnd() {

            }
        });
        // Taps on the playing clip go to the inherited previewClick.
        videoPreview.setOnClickListener(view -> previewClick());
    }

    private void stopAndDestroyVideoPreview() {
        // The null check lets resetToOriginal and the send path both call this without tearing the
        // view down twice.
        if (videoPreview != null) {
            videoPreview.stop();
            videoPreview.release();
            mainContainer.removeView(videoPreview);
            videoPreview = null;
        }
    }

}
