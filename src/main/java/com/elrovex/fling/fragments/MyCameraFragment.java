package com.elrovex.fling.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.commonsware.cwac.camera.acl.CameraFragment;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.SendImageFlingActivity;
import com.elrovex.fling.activities.SendVideoFlingActivity;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.events.CameraRecordingEvent;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.PictureDrawable;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.elrovex.fling.views.FocusIndicatorView;
import com.elrovex.fling.views.RecyclingImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment with a live camera preview: a tap on the preview focuses on that spot, a tap on the
 * shutter button takes a photo, and holding the shutter button records video until the finger
 * lifts or the progress bar fills.
 */
public class MyCameraFragment extends CameraFragment {
    @Bind(R.id.camera_holder)
    RelativeLayout cameraContainer;
    @Bind(R.id.imageViewImageFlingToSend)
    RecyclingImageView imageContainer;
    @Bind(R.id.camera)
    FrameLayout mCameraLayout;
    @Bind(R.id.camera_switch)
    ImageButton btnSwitchCamera;
    @Bind(R.id.flash_switch)
    ImageButton btnFlashSwitch;
    @Bind(R.id.take_picture)
    ImageButton btnTakePicture;
    @Bind(R.id.textViewButtonHint)
    TextView textViewButtonHint;
    @Bind(R.id.progressBar2)
    ProgressBar progressBar;
    private SendingFlingBundle sendingBundle;
    private boolean isUserFavourite;
    /**
     * Whether the device has more than one camera available
     */
    private boolean hasMultipleCameras = false;
    /**
     * The current camera view
     */
    CameraView cameraView;
    /**
     * Has the recording of a video started?
     */
    boolean recordingStarted = false;
    /**
     * Events handler for this fragment
     */
    Handler handler;
    /**
     * A runnable that turns the torch off again after focusing
     */
    Runnable flashOffRunnable;
    /**
     * Whether the device flash is enabled or not
     */
    boolean flashEnabled = false;
    /**
     * The drawable of the taken picture
     */
    PictureDrawable pictureDrawable = null;
    /**
     * Whether the camera is currently in the process of focusing or not
     */
    boolean focusing = false;
    /**
     * Whether a delayed picture with flash is currently being taken
     */
    volatile boolean recordingVideo = false;
    /**
     * The progress current value
     */
    int progress;
    /**
     * The current x coordinate of the screen touch
     */
    float touchX;
    /**
     * The current y coordinate of the screen touch
     */
    float touchY;
    /**
     * Timer driving the recording progress bar
     */
    Timer progressTimer;
    /**
     * Context containing the current instance of the activity
     */
    private Context activity;
    /**
     * String representation of the current facing camera
     */
    private String cameraFacing;

    /**
     * Instance method that builds a new fragment. The argument keys must match the ones read back
     * in onCreate and passed on in the send intents.
     */
    public Fragment newInstance(SendingFlingBundle sendingBundle, boolean isUserFavourite) {
        Fragment sf = new MyCameraFragment();
        Bundle args = new Bundle();
        args.putParcelable("sending_fling_bundle", sendingBundle);
        args.putBoolean("is_user_favourite", isUserFavourite);
        sf.setArguments(args);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, sendingBundle stays null and isUserFavourite stays false.
        if (getArguments() != null) {
            sendingBundle = getArguments().getParcelable("sending_fling_bundle");
            isUserFavourite = getArguments().getBoolean("is_user_favourite");
        }
        // The cached context is used later for toasts, the camera host and the private media file.
        activity = getActivity();
        SimpleCameraHost.Builder cameraBuilder = new SimpleCameraHost.Builder(new FragmentCameraHost(this, activity));
        cameraBuilder.useFullBleedPreview(true);
        this.setHost(cameraBuilder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The preview view from the superclass is not returned. It is kept and added into the
        // inflated layout's camera frame below.
        cameraView = (CameraView) super.onCreateView(inflater, container,
                savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_my_camera, container, false);
        // Injection must come before updateFlashButtonVisibility and setupTakePictureButton,
        // because both use injected views.
        ButterKnife.bind(this, v);

        // hasMultipleCameras is only set in onResume, which runs after this. On the first creation
        // this call leaves the flash button as the layout defines it.
        updateFlashButtonVisibility();

        mCameraLayout.addView(cameraView);

        setupTakePictureButton();

        return (v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCameraTouchListeners();
        // This Handler is bound to the main thread. It runs the delayed focus-indicator and
        // flash-off runnables.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera count is checked again on every resume.
        updateCameraCount();
        lockToLandscape(false);
        // The hint shows until the shutter button is first touched, since its touch listener
        // stores cameraHintSeen.
        if (!PreferenceUtils.getBoolean(getActivity(),
                "cameraHintSeen")) {
            textViewButtonHint
                    .setText(Html.fromHtml(getString(R.string.camera_button_hint)));
            textViewButtonHint.setVisibility(View.VISIBLE);
        }
        // A resume always returns to the live preview and hides any previously captured picture.
        imageContainer.setVisibility(View.GONE);
        cameraContainer.setVisibility(View.VISIBLE);
        resetProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Changes between the front and rear camera provided the device has more than 1
     */
    @OnClick(R.id.camera_switch)
    public void onCameraSwitchButtonClick() {
        if (hasMultipleCameras) {
            switchCamera();
        } else {
            Toast toast = Toast.makeText(activity, getResources().getString(R.string.toast_just_one_camera),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Toggles the flash setting
     */
    @OnClick(R.id.flash_switch)
    public void onFlashSwitchButtonClick() {
        toggleFlash();
    }

    /**
     * Takes a picture
     */
    @OnClick(R.id.take_picture)
    public void onTakePictureButtonClick() {
        capturePhoto();
    }

    /**
     * Starts the progress bar timer
     */
    private void startProgressTimer() {
        // 600 ticks at a 10 ms period cap a recording at about 6 s.
        progressBar.setMax(600);
        progressTimer = new Timer("Progress bar timer");
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // At the limit the timer stops itself, and the finish runs on the UI thread.
                // progress still increments once more, to 601, until resetProgress zeroes it.
                if (progress >= 600) {
                    progressTimer.cancel();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishVideoRecording();
                        }
                    });
                } else {
                    progressBar.setProgress(progress);
                }
                progress++;
            }
        }, 0, 10);
    }

    /**
     * Resets progress to zero
     */
    private void resetProgress() {
        // Nothing else zeroes progress before a new recording, so every path that ends one must
        // come through here.
        progress = 0;
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Finishes the video recording
     */
    final void finishVideoRecording() {
        // Both the timer limit and lifting the finger call this; the isRecording() check guards the
        // body.
        if (isRecording()) {
            try {
                // The timer is cancelled first so no tick can fire during stopRecording() or
                // sendVideo.
                progressTimer.cancel();
                stopRecording();
                sendVideo();
                // The recording-finished event is posted only on success. The failure path shows a
                // toast, resets the progress and calls lockToLandscape(false) instead.
                FlingApplication.getBus().post(new CameraRecordingEvent(false));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.recording_failed), Toast.LENGTH_SHORT).show();
                restartPreview();
                resetProgress();
                cameraView.onPause();
                cameraView.onResume();
                lockToLandscape(false);
            }
        }
    }

    /**
     * Start video recording
     */
    final void startVideoRecording() {
        // This runs before the isRecording() check, so analytics tracking and parameter changes
        // happen even when the body below is skipped.
        configureCameraParameters();
        if (!isRecording()) {
            try {
                FlingApplication.getBus().post(new CameraRecordingEvent(true));
                progressBar.setVisibility(View.VISIBLE);
                // The timer starts before record() and counts up from whatever progress holds. It
                // relies on resetProgress having left it at 0.
                startProgressTimer();
                record();
            } catch (Exception e) {
                e.printStackTrace();
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                resetProgress();
                FlingApplication.getBus().post(new CameraRecordingEvent(false));
            }
        }
    }

    /**
     * Configures the camera parameters for video recording depending on what the device supports
     */
    private void configureCameraParameters() {
        AnalyticsTracker.beginVideoTracking();
        // Any value other than CAMERA_FACING_FRONT is reported as "Back".
        final int cameraId = getCameraHost().getCameraId();

        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = "Front";
        } else {
            cameraFacing = "Back";
        }

        AnalyticsTracker.setVideoProperty("setFlashActive", null, flashEnabled);
        AnalyticsTracker.setVideoProperty("setFrontOrBackCamera", cameraFacing, false);

        final Camera.Parameters params = cameraView.getCamera().getParameters();

        // getSupportedVideoSizes returns null when the camera has no separate video sizes; preview
        // sizes are offered in that case.
        if (params.getSupportedVideoSizes() != null) {
            ((FragmentCameraHost) getCameraHost()).setSupportedSizes(params.getSupportedVideoSizes());
        } else {
            ((FragmentCameraHost) getCameraHost()).setSupportedSizes(params.getSupportedPreviewSizes());
        }

        // Only the back camera gets focus and flash changes. The front camera keeps its current
        // modes.
        if (getCameraHost().getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // auto-focusing mode
            if (params.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            // flash mode, only when the camera reports any
            List<String> modes = params.getSupportedFlashModes();
            if (modes != null && !modes.isEmpty()) {
                if (flashEnabled) {
                    if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        Toast.makeText(getActivity(), activity.getString(R.string.no_camera_flash_support_msg),
                                Toast.LENGTH_LONG).show();
                        // Torch is unavailable, so the first reported mode is used, whatever it
                        // is.
                        params.setFlashMode(modes.get(0));
                    }
                } else {
                    if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        params.setFlashMode(modes.get(0));
                    }
                }
            }
        }

        // All the changes above take effect in this single setParameters call.
        cameraView.getCamera().setParameters(params);
    }

    /**
     * Sets up the camera to detect touches and to focus on the place that was touched
     */
    private void setupCameraTouchListeners() {
        // Returning false lets the click listener below still fire, and it uses the coordinates
        // stored on ACTION_DOWN.
        cameraContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                return (false);
            }
        });

        cameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a focus is in progress. The flag is cleared by the 1 s
                // runnable or, with flash on, by the autofocus callback.
                if (cameraView.getCamera() != null && !focusing) {

                    autoFocus();
                    Camera.Parameters params = cameraView.getCamera().getParameters();

                    boolean supportsFocusAreas = supportsFocusAreas(params);
                    if (supportsFocusAreas) {
                        try {
                            // Check touch coordinates and adjust them to be within bounds of the view
                            int touchMajor = 100;
                            // This builds a 100 dp square centred on the touch. Example at density
                            // 2: 50 dp is 100 px, so a touch at (30, 400) gives left -70, top 300,
                            // right 130, bottom 500.
                            int left = ((int) touchX - ScreenUtils.dpToPx(touchMajor
                                    / 2, getActivity()));
                            int top = ((int) touchY - ScreenUtils.dpToPx(touchMajor
                                    / 2, getActivity()));
                            int right = ((int) touchX + ScreenUtils.dpToPx(touchMajor
                                    / 2, getActivity()));
                            int bottom = ((int) touchY + ScreenUtils.dpToPx(touchMajor
                                    / 2, getActivity()));
                            // Clamping to the view keeps every edge inside the container before
                            // mapping. In the example, left -70 becomes 0.
                            if (left < 0) {
                                left = 0;
                            }
                            if (top < 0) {
                                top = 0;
                            }
                            if (right > v.getWidth()) {
                                right = v.getWidth();
                            }
                            if (bottom > v.getHeight()) {
                                bottom = v.getHeight();
                            }

                            Rect touchRect = new Rect(left, top, right, bottom);
                            // Camera.Area coordinates run from -1000 to 1000 across the field of
                            // view, so each pixel edge is mapped from the container's size into
                            // that range.
                            Rect targetRect = new Rect(
                                    (int) (MathUtils.mapRange(
                                            touchRect.left, 0,
                                            cameraContainer.getWidth(), -1000, 1000)),
                                    (int) (MathUtils.mapRange(
                                            touchRect.top, 0, cameraContainer.getHeight(),
                                            -1000, 1000)),
                                    (int) (MathUtils.mapRange(
                                            touchRect.right, 0,
                                            cameraContainer.getWidth(), -1000, 1000)),
                                    (int) (MathUtils.mapRange(
                                            touchRect.bottom, 0,
                                            cameraContainer.getHeight(), -1000, 1000)));

                            // Rotate the area by 180 degrees when its corners lie in opposite quadrants
                            if (isOppositeDirections(targetRect.left,
                                    targetRect.top,
                                    targetRect.right,
                                    targetRect.bottom)) {
                                // Negating and swapping keeps left < right and top < bottom.
                                // Example: (200, -300, 400, -100) becomes (-400, 100, -200, 300).
                                targetRect = new Rect(-targetRect.right,
                                        -targetRect.bottom,
                                        -targetRect.left,
                                        -targetRect.top);
                            }

                            // Set focusing mode for camera
                            if (params.getSupportedFocusModes().contains(
                                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                                // Preference order is auto, then macro, then continuous picture.
                                // If none is supported, the current mode is kept.
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                            } else if (params.getSupportedFocusModes().contains(
                                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            }

                            // With flash on, the torch lights the scene while focusing.
                            // flashOffRunnable turns it off 1.5 s later.
                            if (flashEnabled && params.getSupportedFlashModes() != null
                                    && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            }

                            // Set focus area and metering area to the provided touch rectangle
                            final Camera.Area area = new Camera.Area(targetRect, 1000);
                            List<Camera.Area> areas = new ArrayList<Camera.Area>();
                            areas.add(area);
                            params.setFocusAreas(areas);
                            // The metering area is only set when the camera reports support for at
                            // least one.
                            if (params.getMaxNumMeteringAreas() > 0) {
                                params.setMeteringAreas(areas);
                            }

                            // Set the new parameters
                            cameraView.getCamera().setParameters(params);

                            final FocusIndicatorView indicator = new FocusIndicatorView(
                                    getActivity());
                            // call auto focus area again after the parameters has applied
                            cameraView.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    // On success, the focus lock is released with cancelAutoFocus.
                                    if (success) {
                                        cameraView.getCamera().cancelAutoFocus();
                                    }
                                    // Only with flash on does the callback hide the indicator and
                                    // clear focusing. Otherwise the 1 s runnable does both.
                                    if (flashEnabled) {
                                        indicator.setFocusArea(false, new Rect(0, 0, 0, 0));
                                        indicator.invalidate();
                                        focusing = false;
                                    }
                                }
                            });
                            focusing = true;
                            // display the focus indication area and hide it after 1 second
                            cameraContainer.addView(indicator);
                            indicator.setFocusArea(true, touchRect);
                            indicator.invalidate();
                            // Taps stay blocked for about 1 s, until this hides the indicator and
                            // clears focusing.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (indicator.isShowing()) {
                                        indicator.setFocusArea(false, new Rect(0, 0, 0, 0));
                                        indicator.invalidate();
                                        focusing = false;
                                    }
                                }
                            }, 1000);
                            // The flash-off runnable fires at 1.5 s, after the indicator hides.
                            // capturePhoto removes it so the torch stays lit for a flash photo.
                            if (flashEnabled) {
                                flashOffRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // flashEnabled and the camera are checked again because
                                        // either can change during the 1.5 s delay.
                                        if (flashEnabled && cameraView.getCamera() != null) {
                                            Camera.Parameters params = cameraView.getCamera().getParameters();
                                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                            cameraView.getCamera().setParameters(params);
                                        }
                                    }

                                };
                                handler.postDelayed(flashOffRunnable, 1500);

                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong_with_focusing_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            }
        });
    }

    /**
     * Checks whether the corners of the rectangle lie in opposite quadrants
     *
     * @param left   The left position of the rectangle
     * @param top    The top position of the rectangle
     * @param right  The right position of the rectangle
     * @param bottom The bottom position of the rectangle
     * @return Whether the rectangle has to be rotated
     */
    final boolean isOppositeDirections(int left, int top, int right,
                                       int bottom) {
        // Zero coordinates never count, so an area touching an axis is not rotated.
        return (left > 0 && top < 0 && right > 0 && bottom < 0)
                || (left < 0 && top > 0 && right < 0 && bottom > 0);
    }

    /**
     * Whether the devices camera supports focus areas
     *
     * @param params Camera.Parameters parameters of the camera
     * @return Whether the camera supports focus areas or not
     */
    private boolean supportsFocusAreas(Camera.Parameters params) {
        return params.getMaxNumFocusAreas() > 0;
    }

    /**
     * Rebuilds the camera in case the user wants to switch from front-back or vice versa
     *
     * @param front Indicates whether the camera used is the front one or not
     */
    private void rebuildCamera(boolean front) {
        // The old preview is removed before the new one is added, so only one preview is ever in
        // the frame.
        mCameraLayout.removeAllViews();
        cameraView = new CameraView(activity);
        SimpleCameraHost.Builder cameraBuilder = new SimpleCameraHost.Builder(new FragmentCameraHost(this, activity));
        // front is passed to the builder. The host built here is applied to both the fragment and
        // the new view.
        cameraBuilder.useFrontFacingCamera(front).useFullBleedPreview(true);
        setHost(cameraBuilder.build());
        cameraView.setHost(cameraBuilder.build());
        setCameraView(cameraView);
        // After a rebuild, the flash button follows the new camera's facing.
        updateFlashButtonVisibility();
        mCameraLayout.addView(cameraView);
    }

    /**
     * Checks whether the device has more than one camera
     */
    private void updateCameraCount() {
        if (Camera.getNumberOfCameras() > 1) {
            hasMultipleCameras = true;
        } else {
            hasMultipleCameras = false;
        }
    }

    /**
     * Sets up the OnLongClickListener and OnTouchListener on the take picture button
     */
    private void setupTakePictureButton() {
        // A long press starts recording. recordingStarted tells the touch listener that lifting
        // the finger or a cancelled press must end it.
        btnTakePicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startVideoRecording();
                recordingStarted = true;
                return true;
            }
        });
        btnTakePicture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the shutter marks the hint as seen.
                PreferenceUtils.putBoolean(getActivity(),
                        "cameraHintSeen", true);
                if (textViewButtonHint != null && textViewButtonHint.isShown()) {
                    textViewButtonHint.setVisibility(View.GONE);
                }

                // The event is forwarded so the button still detects clicks and long clicks even
                // though this listener consumes it. Because onLongClick returns true, releasing
                // after a long press delivers no click, so no photo is taken.
                v.onTouchEvent(event);
                // A short tap never sets recordingStarted, so it only reaches the click handler.
                if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && recordingStarted) {
                    finishVideoRecording();
                    recordingStarted = false;
                }
                return true;
            }
        });
    }

    /**
     * Updates the flash button visibility
     */
    private void updateFlashButtonVisibility() {
        // With a single camera, the flash button's visibility is left unchanged.
        if (hasMultipleCameras) {
            if (getCameraHost().getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                btnFlashSwitch.setVisibility(View.VISIBLE);
            } else {
                btnFlashSwitch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a picture with the currently active camera
     */
    private void capturePhoto() {
        // With flash on, the back camera turns the torch on, all controls hide, and takePicture()
        // runs after a 700 ms wait on another thread.
        if (flashEnabled) {
            Camera.Parameters params = cameraView.getCamera().getParameters();
            if (getCameraHost().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraFacing = "Front";
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                cameraFacing = "Back";
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            cameraView.getCamera().setParameters(params);
            btnFlashSwitch.setVisibility(View.GONE);
            btnSwitchCamera.setVisibility(View.GONE);
            btnTakePicture.setVisibility(View.GONE);
            focusing = true;
            // A pending flash-off from an earlier focus tap would turn the torch off during the
            // wait.
            handler.removeCallbacks(flashOffRunnable);
            recordingVideo = true;
            new Thread() {
                @Override
                public void run() {
                    // wait needs the thread's own monitor. Nothing here calls notify, so this is a
                    // 700 ms pause. If the thread is interrupted, takePicture() is skipped and
                    // recordingVideo stays true.
                    try {
                        synchronized (this) {
                            wait(700);
                            takePicture();
                            recordingVideo = false;
                        }
                    } catch (InterruptedException ex) {
                    }
                }
            }.start();
        } else {
            if (getCameraHost().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraFacing = "Front";
            } else {
                cameraFacing = "Back";
            }
            // Without flash, the photo is the current preview frame, grabbed at once.
            pictureDrawable = new PictureDrawable(getActivity().getResources(),
                    grabFrame(getPreviewWidget()));
            imageContainer.setImageDrawable(pictureDrawable);
            cameraContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            saveAndSendImage(pictureDrawable.getBitmap());
        }
        // Analytics properties are recorded for both the flash and no-flash paths.
        AnalyticsTracker.setPhotoProperty("setFlashActive", null, flashEnabled);
        AnalyticsTracker.setPhotoProperty("setFrontOrBackCamera", cameraFacing, false);
    }

    /**
     * Grabs a frame from the camera preview view
     */
    private Bitmap grabFrame(View view) {
        Bitmap newBitmap = null;
        // When the device profile says useTextureView the view is cast to TextureView, so that flag
        // must only be true for a TextureView preview.
        if (getCameraHost().getDeviceProfile().useTextureView()) {
            TextureView tex = (TextureView) view;

            newBitmap = tex.getBitmap();
        } else {
            // The bitmap takes mCameraLayout's size. createBitmap throws if that layout still has
            // zero width or height.
            newBitmap = Bitmap.createBitmap(mCameraLayout.getWidth(),
                    mCameraLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(newBitmap);

            view.draw(c);
        }

        return (newBitmap);
    }

    /**
     * Toggles the flash on/off
     */
    private void toggleFlash() {
        // Only the flag and icon change here. The camera's flash mode is set later, when focusing,
        // recording or capturing.
        if (flashEnabled) {
            btnFlashSwitch.setImageResource(R.drawable.selector_flash_button_off);
            flashEnabled = false;
        } else {
            btnFlashSwitch.setImageResource(R.drawable.selector_flash_button_on);
            flashEnabled = true;
        }
    }

    /**
     * Rebuilds and starts a new camera every time the user switches from camera to camera
     */
    private void switchCamera() {
        // Any facing other than back switches to the back camera.
        switch (getCameraHost().getCameraId()) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                if (cameraView != null) {
                    cameraView.onPause();
                }
                rebuildCamera(true);
                cameraView.onResume();
                lockToLandscape(false);
                break;
            default:
                if (cameraView != null) {
                    cameraView.onPause();
                }
                rebuildCamera(false);
                cameraView.onResume();
                lockToLandscape(false);
                break;
        }
    }

    /**
     * Saves the picture taken to the internal storage and redirects to the send image activity
     */
    void saveAndSendImage(Bitmap bmp) {
        try {
            Bitmap b = bmp;
            // Tall images are scaled to 1280 px high with the aspect kept. Example: 1536x2048
            // scales by 0.625 to 960x1280.
            if (b.getHeight() > 1280) {
                float imageScale = 1280 / (float) b.getHeight();
                b = Bitmap.createScaledBitmap(b, (int) (imageScale * b.getWidth()),
                        (int) (imageScale * b.getHeight()), false);
            }

            // All captures share one private file, so each one replaces the last.
            File fileStream = new File(activity.getFileStreamPath("media_file").getAbsolutePath());
            if (fileStream.exists()) {
                fileStream.delete();
            }
            FileOutputStream os = activity.openFileOutput("media_file", Context.MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.JPEG, 70, os);
            // sync forces the JPEG to disk before the next activity is started.
            os.getFD().sync();
            os.close();

            Intent intent = new Intent(getActivity(), SendImageFlingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // REORDER_TO_FRONT brings an existing SendImageFlingActivity forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("sending_fling_bundle", sendingBundle);
            intent.putExtra("is_user_favourite", isUserFavourite);
            startActivity(intent);
            // Zero resources turn off the transition animation.
            getActivity().overridePendingTransition(0, 0);
            // The host activity is finished only when the sequence is 1. Otherwise it stays in the
            // back stack.
            if (sendingBundle.getSequence() == 1) {
                getActivity().finish();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.something_went_wrong_try_again,
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends the recorded video to the send video activity to save and send
     */
    private void sendVideo() {
        // Progress is cleared before leaving, so a return to the camera starts with an empty bar.
        resetProgress();
        Intent intent = new Intent(getActivity(), SendVideoFlingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("sending_fling_bundle", sendingBundle);
        intent.putExtra("is_user_favourite", isUserFavourite);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
        if (sendingBundle.getSequence() == 1) {
            getActivity().finish();
        }
    }
}
