/*
 * Compose screen for capturing a photo or video and sending it as a fling. The camera view runs
 * between onResume and onPause, and cameraRunningFlag and recordingVideoFlag gate starting and
 * stopping so that a repeated call does nothing. When recording stops, the clip plays back in a
 * looping TextureVideoView placed behind the other views of mainContainer. Once that view reports
 * it is prepared, the screen switches to video-taken mode, and returning to a camera mode destroys
 * it. The taken modes hide the tab bar and lock paging; the camera modes restore both and reset
 * the parent compose pager.
 */
package com.elrovex.fling.features.compose;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.commonsware.cwac.camera.SimpleCameraHost;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.interfaces.FlingSendingFragmentInterface;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.RememberHelper;
import com.elrovex.fling.views.TextureVideoView;
import com.elrovex.fling.views.VideoRecordProgress;

import java.io.File;

import me.grantland.widget.AutofitHelper;

public class ComposeCameraFragment extends CameraCommonFragment implements VideoRecordProgress.VideoTimeLimitReachedListener,
        FlingSendingFragmentInterface
{
    // Video Recording
    @Bind(R.id.compose_video_progress)
    VideoRecordProgress videoRecordProgress;

    /**
     * True only between a successful record() call and the next stop, so start and stop each run
     * at most once per clip.
     */
    private boolean recordingVideoFlag = false;

    @Bind(R.id.compose_tv_send_fling_help)
    TextView sendFlingHelpText;

    @Bind(R.id.compose_main_container)
    RelativeLayout mainContainer;

    /**
     * Set while the help text fade cycle runs, so repeated calls do not stack animations.
     */
    private boolean animatingText;

    private boolean cameraRunningFlag = false;
    /**
     * Records in onPause whether the clip preview was playing, so onResume restarts it only in
     * that case.
     */
    private boolean shouldRsumeVideoPreviewOnStart = false;

    private int lastPageSelected;
    private TextureVideoView videoPreview;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_compose_camera, container, false);
        ButterKnife.bind(this, rootView);
        createHostAndAddCameraView();

        cameraButton.addListener(this);

        // Starts on the back camera, a capture mode with the tab bar and paging enabled.
        changeUIMode(UI_MODE_BACK_CAMERA);
        videoRecordProgress.addListener(this);

        AutofitHelper.create(captionTextView);

        return rootView;
    }

    @Override
    void changeUIMode(int mode)
    {
        super.changeUIMode(mode);

        // The camera modes are capture modes. The photo and video taken modes hide the tab bar
        // and lock paging.
        switch(mode)
        {
            case UI_MODE_FFC:
            case UI_MODE_BACK_CAMERA:
                // The activity can be null when this runs outside an attached state, so each
                // activity use here is guarded.
                if(getActivity() != null)
                    ((HomeActivity) getActivity()).setTabBarVisibility(true);
                captionTextView.setText("");

                if(getActivity() != null && getParent() != null)
                {
                    getParent().resetViewPagerToOriginalLayout();
                    getParent().setVerticalIndicatorVisibility(true);
                }

                // Without an activity the method returns here, leaving the progress bar visibility
                // below unchanged.
                if(getActivity() != null)
                {
                    setPagingEnabled(true);
                    stopAndDestroyVideoPreview();
                }
                else
                {
                    return;
                }
                break;
            case UI_MODE_PHOTO_TAKEN:
            case UI_MODE_VIDEO_TAKEN:
                ((HomeActivity) getActivity()).setTabBarVisibility(false);
                setPagingEnabled(false);
                break;
        }

        // Every mode that reaches this line hides the progress bar. startVideoRecording shows it
        // again when recording begins.
        videoRecordProgress.setVisibility(View.INVISIBLE);
    }

    private ComposeFragment getParent()
    {
        return ((HomeActivity) getActivity()).getComposeFragment();
    }

    @Override
    void startCameraPreview()
    {
        // When no camera view exists, it is only created here and the flag stays false. Otherwise
        // the existing view is resumed and marked as running.
        if(!cameraRunningFlag)
        {
            if(cameraView == null)
            {
                createHostAndAddCameraView();
            }
            else
            {
                cameraRunningFlag = true;
                cameraView.onResume();
            }
        }
    }

    @Override
    void stopCameraPreview()
    {
        if(cameraRunningFlag)
        {
            // Recording is stopped before the camera pauses, so stopRecording still runs on a live
            // camera and its clip gets a preview.
            if(recordingVideoFlag)
            {
                stopVideoRecording();
            }

            cameraRunningFlag = false;
            cameraView.onPause();
        }
    }

    @Override
    public boolean isRecordingVideoRightNow()
    {
        return recordingVideoFlag;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startCameraPreview();

        if(shouldRsumeVideoPreviewOnStart && videoPreview != null)
        {
            videoPreview.play();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(videoPreview != null && videoPreview.isPlaying())
        {
            videoPreview.pause();
            shouldRsumeVideoPreviewOnStart = true;
        }
        else
        {
            shouldRsumeVideoPreviewOnStart = false;
        }

        // This path stops the recording without opening a preview. If stopRecording throws, the
        // flag stays true, so stopCameraPreview below calls stopVideoRecording as a second
        // attempt.
        if(recordingVideoFlag)
        {
            try
            {
                cameraView.stopRecording();
                recordingVideoFlag = false;
                videoRecordProgress.setVisibility(View.INVISIBLE);
                cameraButton.forceState(1);
            }
            catch(Exception e)
            {
            }
        }

        stopCameraPreview();
    }

    @Override
    public boolean moveFlingOntouch(View v, MotionEvent event)
    {
        return getParent().onSendTouch(v, event, this);
    }

    @Override
    SimpleCameraHost createHost(boolean useFrontFacing)
    {
        // Single-shot mode and a full-bleed preview are applied to whichever camera the argument
        // selects.
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(getActivity());

        builder.useFrontFacingCamera(useFrontFacing);
        builder.useFullBleedPreview(true);
        builder.useSingleShotMode(true);

        return builder.build();
    }

    @Override
    public void startVideoRecording()
    {
        toggleCoachmarkVisibility(false);

        RememberHelper.isFirstTime("CAMERA_PHOTO_TAKEN", true);

        // Recording starts only on a running camera that is not already recording.
        if(cameraRunningFlag && !recordingVideoFlag)
        {
            try
            {
                // With flash set to on, the light is switched to torch so that it stays lit for
                // the whole recording.
                if(selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON))
                {
                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                cameraView.record();
                recordingVideoFlag = true;
                videoRecordProgress.restart();
                videoRecordProgress.setVisibility(View.VISIBLE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // On failure the flash is switched off and, after a 100 ms pause, back on,
                // restoring the selected mode from torch.
                if(selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON))
                {
                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                    try
                    {
                        Thread.sleep(100);
                    }
                    catch(InterruptedException e1)
                    {
                        e1.printStackTrace();
                    }

                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            }
        }

    }

    @Override
    public void stopVideoRecording()
    {
        if(cameraRunningFlag && recordingVideoFlag)
        {
            // The flag is cleared before stopRecording, so a throwing stop cannot leave the
            // fragment believing it is still recording.
            recordingVideoFlag = false;

            try
            {
                cameraView.stopRecording();
                videoRecordProgress.setVisibility(View.INVISIBLE);

                File videoFile = currentHost.getLastVideoFile();
                createAndStartVideoPreview(videoFile.getAbsolutePath());
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.video_error_msg), Toast.LENGTH_SHORT).show();

                //reset back to original
                resetToOriginal();
                return;
            }
        }
        // This flash cycle also runs when nothing was recording, turning torch back into the
        // selected on mode.
        if(selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON))
        {
            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
    }

    @Override
    public void resetToOriginal()
    {
        super.resetToOriginal();

        stopAndDestroyVideoPreview();
        videoRecordProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onVideoTimeLimitReached()
    {
        stopVideoRecording();
        // The time-limit callback ends the clip the same way a release of the button would, then
        // forces the button state back.
        cameraButton.forceState(1);
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is always consumed: the compose is cancelled and the screen returns to capture
        // mode.
        cancelCompose();
        resetToOriginal();
        return true;
    }

    @Override
    public void sendFling()
    {
        // Save file before anything else
        if(Remember.getBoolean("AUTO_SAVE_MEDIA", true))
            new SaveMediaTask().execute(shouldSaveAsVideo(), true);

        String cameraOrientation;
        boolean flash = true;

        if(isUsingFrontFacing)
        {
            cameraOrientation = "Front";
        }
        else
        {
            cameraOrientation = "Back";
        }

        // Flash counts as used for analytics unless the mode string is exactly "off", so torch or
        // auto count as on.
        if(selectedFlashMode.equals("off"))
        {
            flash = false;
        }

        if(uiModeFlag == UI_MODE_PHOTO_TAKEN)
        {
            FlingManager.sendImageFling(photoFlingTaken, captionTextView.getText().toString(),
                    captionTextView.getYPositionAsPercentage());

            Mixpanel.photoTaken(getActivity(), cameraOrientation, flash, false);
        }
        else if(uiModeFlag == UI_MODE_VIDEO_TAKEN)
        {
            File videoFile = currentHost.getLastVideoFile();
            FlingManager.sendVideoFling(videoFile.getAbsolutePath(), captionTextView.getText().toString()
                    , captionTextView.getYPositionAsPercentage());

            //mixpanel
            try
            {
                // The duration comes in milliseconds and is rounded to whole seconds. For example,
                // 4600 ms becomes 4.6 and then 5. Any exception here, including a null preview,
                // skips the event silently.
                Mixpanel.videoTaken(getActivity(), cameraOrientation, flash, false,
                        Math.round(videoPreview.getDuration() / 1000f));
            }
            catch(Exception e)
            {
            }
        }
    }

    @Override
    public void setUIAlpha(float uiAlpha)
    {
        super.setUIAlpha(uiAlpha);
    }

    @Override
    public void showSendFlingHelpText()
    {
        // The text fades in over 750 ms, and 3000 ms after the call it fades out over 750 ms.
        // Calls made before the fade-out begins are ignored.
        if(!animatingText)
        {
            animatingText = true;
            sendFlingHelpText.animate().alpha(1).setDuration(750).start();
            sendFlingHelpText.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    sendFlingHelpText.animate().alpha(0).setDuration(750).start();
                    animatingText = false;
                }
            }, 3000);
        }
    }

    private void createAndStartVideoPreview(String videoPath)
    {
        videoPreview = new TextureVideoView(getContext());
        videoPreview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 places the preview beneath every other child, so the caption and controls stay
        // on top.
        mainContainer.addView(videoPreview, 0);

        videoPreview.setDataSource(videoPath);
        videoPreview.setLooping(true);
        videoPreview.play();

        videoPreview.setListener(new TextureVideoView.MediaPlayerListener()
        {
            @Override
            public void onVideoPrepared()
            {
                // Video-taken mode is entered only once the clip is ready, so the camera-mode
                // switch does not happen before there is something to show.
                changeUIMode(UI_MODE_VIDEO_TAKEN);
            }

            @Override
            public void onVideoEnd()
            {
            }
        });

        videoPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                previewClick();
            }
        });
    }

    private void stopAndDestroyVideoPreview()
    {
        // Stop, release and removal happen together and the field is nulled, so a second call does
        // nothing.
        if(videoPreview != null)
        {
            videoPreview.stop();
            videoPreview.release();
            mainContainer.removeView(videoPreview);

            videoPreview = null;
        }
    }

    @Nullable
    @Override
    TextureVideoView videoPreview()
    {
        // Null whenever no recorded clip is being previewed.
        return videoPreview;
    }
}
