/*
 * Runs the camera screen shared by the compose screens: a live preview with flash and front/back
 * switching, capture of a still frame, a preview stage for captioning, saving or cancelling, and
 * saving to public storage. changeUIMode is the single place that sets which controls are visible.
 * It records the current mode in uiModeFlag, and cancel and save later read that flag to tell a
 * photo from a video. Subclasses supply the camera host, preview start/stop and the video player,
 * and cameraView must exist before onViewCreated applies the flash mode. Photos get a background
 * darkness check, and saving runs in an AsyncTask.
 */
package com.elrovex.fling.features.compose;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.PreviewStrategy;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.crashlytics.android.Crashlytics;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.features.misc.CustomPrettyDialog;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.utils.FlingLogger;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.RememberHelper;
import com.elrovex.fling.views.CameraButton;
import com.elrovex.fling.views.CaptionTextView;
import com.elrovex.fling.views.TextureVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base class holding the camera logic shared by the compose screens
 * (common stuff like camera switching, flash, saving, etc.)
 */
public abstract class CameraCommonFragment extends BaseFragment
        implements BaseActivity.OnBackPressedListener, CameraButton.CameraButtonListener {
    //CameraLayout
    @Bind(R.id.compose_camera_button)
    CameraButton cameraButton;

    /**
     * Hidden in onViewCreated when fewer than two cameras are counted, and only ever made visible
     * again by changeUIMode under the same check.
     */
    @Bind(R.id.compose_camera_switch_cameras)
    ImageView switchCameras;

    @Bind(R.id.compose_camera_flash_icon)
    ImageView flashIcon;

    @Bind(R.id.compose_camera_flash_text)
    ImageView flashText;

    //Preview Layout
    @Bind(R.id.compose_photo_preview)
    ImageView photoPreview;

    @Bind(R.id.compose_cancel)
    ImageView cancel;

    @Bind(R.id.compose_save)
    ImageView save;

    @Bind(R.id.compose_text)
    ImageView text;

    @Bind(R.id.compose_send_fling)
    ImageView sendFling;

    @Bind(R.id.compose_caption)
    CaptionTextView captionTextView;

    @Bind(R.id.camera_common_coachmark)
    View coachmark;

    @Bind(R.id.camera_common_coachmark_triangle)
    View coachmarkTriangle;

    /**
     * Mode values passed to changeUIMode and kept in uiModeFlag. FFC and BACK_CAMERA show the live
     * camera, PHOTO_TAKEN and VIDEO_TAKEN show the preview controls, and FLING_SENT only stops
     * back-press handling.
     */
    static final int UI_MODE_FFC = 1;
    static final int UI_MODE_BACK_CAMERA = 2;
    static final int UI_MODE_PHOTO_TAKEN = 3;
    static final int UI_MODE_VIDEO_TAKEN = 4;
    private static final int UI_MODE_FLING_SENT = 5;

    /**
     * createHostAndAddCameraView inserts each new camera view into rootView at index 1, and
     * takePicture sizes its fallback capture bitmap to rootView.
     */
    ViewGroup rootView;
    CameraView cameraView;

    //Returns the view that plays back the video you took
    abstract TextureVideoView videoPreview();

    /**
     * Holds the frame grabbed by takePicture until resetToOriginal clears it. The darkness check
     * reads it and savePhoto copies it.
     */
    Bitmap photoFlingTaken;
    int uiModeFlag;

    public static final int MAX_VIDEO_LENGTH = 12 * 1000;

    private static final String MEDIA_STORAGE_FOLDER = "Fling";
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Stays at 1 unless determineNumberOfDeviceCameras reads a count. Below Jelly Bean, or after a
     * camera access error, the switch button is therefore hidden.
     */
    private int numberOfCameras = 1;
    boolean isUsingFrontFacing = false;
    SimpleCameraHost currentHost;

    /**
     * flashModeClick only toggles this between FLASH_MODE_OFF and FLASH_MODE_ON. The torch mode
     * used during capture is set on the camera directly and is never stored here.
     */
    String selectedFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    private static final String LAST_SELECTED_FLASH_MODE = "LAST_SELECTED_FLASH_MODE";

    /**
     * Set by the keyboard listener and read by previewClick to decide whether a tap closes or
     * opens the keyboard.
     */
    private boolean isKeyboardOpen;

    protected abstract boolean isRecordingVideoRightNow();

    // Value from 0-255 of brightness/VALUE
    private static final int DARK_IMAGE_THRESHOLD = 12;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the keyboard closes, an empty caption is hidden. The next preview tap then treats
        // it as a new caption and recenters it.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                isKeyboardOpen = isOpen;
                //Allows the cursor to blink when the keyboard is open
                if (isKeyboardOpen) {
                    captionTextView.setCursorVisible(true);
                } else {
                    captionTextView.onKeyboardHidden();
                    captionTextView.setCursorVisible(false);
                    if (captionTextView.length() == 0) {
                        captionTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        //Pull the last selected flash mode from Remember
        selectedFlashMode = Remember.getString(LAST_SELECTED_FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF);
        // This dereferences cameraView, so the subclass must have created it by now.
        // isUsingFrontFacing is still false at this point, so the loaded mode is written straight
        // back to storage.
        updateCameraFlashMode();

        //Get the number of device cameras. It is possible for the device to not have a camera (tablet)
        determineNumberOfDeviceCameras();

        //If the device does not have a camera to switch to, hide the switch camera button
        if (getNumberOfCameras() < 2) {
            switchCameras.setVisibility(View.GONE);
        }

        // The coachmark shows only when the helper reports this key as first time. takePicture
        // hides it and calls the helper with true for the same key.
        if (RememberHelper.isFirstTime("CAMERA_PHOTO_TAKEN", false)) {
            toggleCoachmarkVisibility(true);
        }
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    //Main UIMODE method. Called anytime the User interacts with a widget (ex. Picture Taken, Camera Swapped, etc)
    void changeUIMode(int mode) {
        // The flag is stored before the switch, so shouldSaveAsVideo and cancelCompose see the new
        // mode. A value not listed below changes only the flag.
        uiModeFlag = mode;
        switch (mode) {
            case UI_MODE_FFC:
            case UI_MODE_BACK_CAMERA:
                cameraButton.setVisibility(View.VISIBLE);

                // Same camera-count check as in onViewCreated, so a single-camera device never
                // shows the switch button.
                if (getNumberOfCameras() > 1) {
                    switchCameras.setVisibility(View.VISIBLE);
                }

                cancel.setVisibility(View.INVISIBLE);
                save.setVisibility(View.INVISIBLE);
                text.setVisibility(View.INVISIBLE);

                // Flash controls are removed with GONE for the front camera and shown for the back
                // camera.
                if (mode == UI_MODE_BACK_CAMERA) {
                    flashText.setVisibility(View.VISIBLE);
                    flashIcon.setVisibility(View.VISIBLE);
                } else {
                    flashText.setVisibility(View.GONE);
                    flashIcon.setVisibility(View.GONE);
                }

                // The live camera and the still preview swap visibility, and hiding the caption
                // here clears any caption left over from the last capture.
                cameraView.setVisibility(View.VISIBLE);
                photoPreview.setVisibility(View.INVISIBLE);
                sendFling.setVisibility(View.INVISIBLE);

                captionTextView.setVisibility(View.GONE);
                captionTextView.clearFocus();

                break;

            case UI_MODE_PHOTO_TAKEN:
                // The darkness check runs on the io scheduler and reports on the main thread.
                // PHOTO_TAKEN has no break, so it falls through into VIDEO_TAKEN; both share the
                // preview setup below and differ only at the photoPreview step.
                isBitmapTooDark(photoFlingTaken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(darkPhotoDetectedSubscriber);
            case UI_MODE_VIDEO_TAKEN:
                ((HomeActivity) getActivity()).addOnBackPressedListener(this);

                ((HomeActivity)getActivity()).getComposeFragment().setVerticalIndicatorVisibility(false);

                //Don't let the user drag the caption text view into the fling button
                captionTextView.setLimits(sendFling.getHeight(), sendFling.getY());

                // Camera controls are hidden with INVISIBLE rather than GONE, so the layout keeps
                // their space.
                cameraButton.setVisibility(View.INVISIBLE);

                if (getNumberOfCameras() > 1) {
                    switchCameras.setVisibility(View.INVISIBLE);
                }
                flashIcon.setVisibility(View.INVISIBLE);
                flashText.setVisibility(View.INVISIBLE);
                cancel.setVisibility(View.VISIBLE);
                save.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);

                cameraView.setVisibility(View.INVISIBLE);

                sendFling.setVisibility(View.VISIBLE);
                // A video plays in the subclass's videoPreview, so the photo preview stays hidden
                // for video.
                if (mode == UI_MODE_PHOTO_TAKEN) {
                    photoPreview.setVisibility(View.VISIBLE);
                } else {
                    photoPreview.setVisibility(View.INVISIBLE);
                }

                break;

            // FLING_SENT touches no views; it only drops this fragment from the activity's
            // back-press listeners.
            case UI_MODE_FLING_SENT:
                //Stop handling back presses once the fling has been sent
                ((HomeActivity) getActivity()).removeOnBackPressedListener(this);
                break;
        }
    }

    @OnClick(R.id.compose_camera_switch_cameras)
    public void switchCameras() {
        // Ignored while recording, so the camera is not replaced mid-video. Otherwise the facing
        // flag flips, the controls update for the new side, and the camera view is rebuilt with a
        // host for that side.
        if (!isRecordingVideoRightNow()) {
            isUsingFrontFacing = !isUsingFrontFacing;

            if (isUsingFrontFacing) {
                changeUIMode(UI_MODE_FFC);
            } else {
                changeUIMode(UI_MODE_BACK_CAMERA);
            }

            createHostAndAddCameraView();
        }
    }

    //Video and Photo preview allows the user to add a caption (text) to the fling
    @Nullable
    @OnClick({R.id.compose_photo_preview, R.id.compose_video_preview})
    void previewClick() {
        // A hidden caption is recentered and shown. The keyboard and focus follow 100 ms later,
        // posted on the caption view's queue.
        if (captionTextView.getVisibility() == View.INVISIBLE || captionTextView.getVisibility() == View.GONE) {
            captionTextView.resetToCenterOfTheScreen();
            captionTextView.setVisibility(View.VISIBLE);
            captionTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(getActivity());
                    captionTextView.requestFocus();
                }
            }, 100);
        } else {
            //If the keyboard is already open, hide it; otherwise bring it back up
            if (isKeyboardOpen) {
                // Closing the keyboard on an empty caption also hides the caption, matching what
                // the keyboard listener does.
                UIUtil.hideKeyboard(getActivity(), captionTextView);
                if (captionTextView.getText().length() == 0) {
                    captionTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                // With the caption already visible but the keyboard closed, the caption is
                // recentered again before editing resumes.
                captionTextView.resetToCenterOfTheScreen();
                KeyboardUtil.showKeyboard(getActivity());
                captionTextView.requestFocus();
            }
        }
    }

    /**
     * If a camera view already exists, its preview is stopped first and the new view's preview is
     * started at the end. On the first call nothing is started here, which leaves starting the
     * preview to the caller.
     */
    void createHostAndAddCameraView() {
        boolean doResume = false;

        if (cameraView != null) {
            stopCameraPreview();
            doResume = true;
        }

        if (getActivity() != null) {
            cameraView = new CameraView(getActivity());

            // The new host replaces currentHost. takePicture reads its device profile, and
            // SaveMediaTask reads its last video file.
            currentHost = createHost(isUsingFrontFacing);
            cameraView.setHost(currentHost);

            cameraView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            rootView.addView(cameraView, 1); //Insert the camera view at position 1 of the root layout

            if (doResume) {
                startCameraPreview();
            }

            // Every new camera view receives the selected flash mode, so switching cameras keeps
            // the user's choice.
            updateCameraFlashMode();
        } else {
            // Without an activity only a log line is written; cameraView and currentHost keep
            // their old values.
            Crashlytics.log("createHostAndAddCameraView called, but getActivity returns null");
        }
    }

    /**
     * Returns the camera host for the requested side. Its result becomes currentHost.
     */
    abstract SimpleCameraHost createHost(boolean useFrontFacing);

    abstract void startCameraPreview();

    abstract void stopCameraPreview();

    @OnTouch(R.id.compose_send_fling)
    public abstract boolean moveFlingOntouch(View view, MotionEvent event);

    /**
     * True only in VIDEO_TAKEN mode, so any other mode, FLING_SENT included, saves as a photo.
     */
    boolean shouldSaveAsVideo() {
        return uiModeFlag == UI_MODE_VIDEO_TAKEN;
    }

    @Override
    public void setPagingEnabled(boolean state) {
        ((HomeActivity) getActivity()).setPagingEnabled(state);
    }

    /**
     * Reports what was discarded. Flash counts as on for any mode other than OFF. A video's
     * duration in milliseconds is rounded to whole seconds: 11600 ms gives 11.6, which rounds to
     * 12. An exception while reading the duration is printed and that report is skipped.
     */
    @OnClick(R.id.compose_cancel)
    void cancelCompose() {
        String cameraOrientation;

        if (isUsingFrontFacing) {
            cameraOrientation = "Front";
        } else {
            cameraOrientation = "Back";
        }

        boolean flash;
        if (selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            flash = false;
        } else {
            flash = true;
        }

        if (uiModeFlag == UI_MODE_VIDEO_TAKEN) {
            try {
                Mixpanel.videoTaken(getActivity(), cameraOrientation, flash, true,
                        Math.round(videoPreview().getDuration() / 1000f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (uiModeFlag == UI_MODE_PHOTO_TAKEN) {
            if (getActivity() != null) {
                Mixpanel.photoTaken(getActivity(), cameraOrientation, flash, true);
            }
        }
    }

    @OnClick(R.id.compose_cancel)
    void resetToOriginal() {
        // Each activity access is guarded, so this can run after the fragment has been detached
        // without touching the activity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).removeOnBackPressedListener(this);
        }

        //Discard the captured photo
        photoFlingTaken = null;

        //Make the preview controls fully opaque again
        setUIAlpha(1);

        cameraButton.forceState(1);

        if (getActivity() != null) {
            UIUtil.hideKeyboard(getActivity());
        }

        // Returns to the camera mode for the current side. That mode also hides the caption and
        // shows the live camera again.
        if (isUsingFrontFacing) {
            changeUIMode(UI_MODE_FFC);
        } else {
            changeUIMode(UI_MODE_BACK_CAMERA);
        }

        captionTextView.setCoachmarkFlags();
    }

    @OnClick({R.id.compose_camera_flash_icon, R.id.compose_camera_flash_text})
    public void flashModeClick() {
        // Ignored while recording. OFF and ON swap, any other value is left unchanged, and
        // updateCameraFlashMode then applies the result and may store it.
        if (!isRecordingVideoRightNow()) {
            switch (selectedFlashMode) {
                case Camera.Parameters.FLASH_MODE_OFF:
                    selectedFlashMode = Camera.Parameters.FLASH_MODE_ON;
                    break;

                case Camera.Parameters.FLASH_MODE_ON:
                    selectedFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                    break;
            }

            updateCameraFlashMode();
        }
    }

    /**
     * Captures a frame from the live preview rather than a full camera photo. With flash ON the
     * torch is lit first, and the frame is read 300 ms later. At 350 ms the flash is set to OFF,
     * the UI thread waits 100 ms, and the flash returns to ON.
     */
    @Override
    public void takePicture() {
        //Hide the coachmark once a photo is taken
        toggleCoachmarkVisibility(false);
        RememberHelper.isFirstTime("CAMERA_PHOTO_TAKEN", true);

        if (selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        // Wait before grabbing the preview frame
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a preview strategy no frame is taken and the mode does not change.
                PreviewStrategy previewStrategy = cameraView.getPreviewStrategy();

                if (previewStrategy != null) {
                    View view = previewStrategy.getWidget();
                    // A TextureView preview gives its frame through getBitmap. Otherwise the
                    // preview widget is drawn into an RGB_565 bitmap sized to rootView.
                    if (currentHost.getDeviceProfile().useTextureView()) {
                        photoFlingTaken = ((TextureView) view).getBitmap();
                    } else {
                        photoFlingTaken = Bitmap.createBitmap(rootView.getWidth(),
                                rootView.getHeight(), Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(photoFlingTaken);
                        view.draw(canvas);
                    }

                    // Only a non-null frame moves the screen to the photo preview; otherwise the
                    // camera stays in its current mode.
                    if (photoFlingTaken != null) {
                        photoPreview.setImageBitmap(photoFlingTaken);
                        changeUIMode(UI_MODE_PHOTO_TAKEN);
                    }
                }
            }
        }, 300);

        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Switch the torch off and back to normal flash mode after the photo is taken
                if (selectedFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    try {
                        // postDelayed runs this on the UI thread, so the sleep blocks it for 100
                        // ms between the two flash changes.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            }
        }, 350);
    }

    /**
     * Only flashText's icon is updated; a mode other than ON or OFF leaves the icon as it was.
     */
    private void updateCameraFlashMode() {
        //Set the flash icon to on or off depending on the status and update the camera itself
        switch (selectedFlashMode) {
            case Camera.Parameters.FLASH_MODE_ON:
                flashText.setImageResource(R.drawable.flash_on);
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                flashText.setImageResource(R.drawable.flash_off);
                break;
        }

        // This dereferences cameraView, so every caller needs a camera view in place.
        cameraView.setFlashMode(selectedFlashMode);

        // Only back-camera choices are stored, so using the front camera never overwrites the
        // saved mode.
        if (!isUsingFrontFacing) {
            Remember.putString(LAST_SELECTED_FLASH_MODE, selectedFlashMode);
        }
    }

    /**
     * Applies the same alpha to the four preview action controls; resetToOriginal restores 1,
     * which is fully opaque.
     */
    public void setUIAlpha(float alphaLevel) {
        cancel.setAlpha(alphaLevel);
        save.setAlpha(alphaLevel);
        text.setAlpha(alphaLevel);
        sendFling.setAlpha(alphaLevel);
    }

    void toggleCoachmarkVisibility(boolean shouldShow) {
        if (shouldShow) {
            coachmark.setVisibility(View.VISIBLE);
            coachmarkTriangle.setVisibility(View.VISIBLE);
        } else {
            coachmark.setVisibility(View.GONE);
            coachmarkTriangle.setVisibility(View.GONE);
        }
    }

    // Shows a warning dialog when the photo taken is too dark
    private Observer<? super Boolean> darkPhotoDetectedSubscriber = new Observer<Boolean>() {
        @Override
        public void onCompleted() {

        }

        // Errors and completion are ignored, so a failed check shows no dialog.
        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Boolean isDarkPhoto) {
            // Runs on the main thread because of observeOn, which lets it show the dialog and
            // track the event directly.
            if (isDarkPhoto) {
                CustomPrettyDialog dialogFragment = CustomPrettyDialog.newInstance(
                        getString(R.string.dialog_photo_too_dark_title),
                        getString(R.string.dialog_photo_too_dark_msg), null);
                dialogFragment.show(getActivity().getFragmentManager(), "photo_too_dark_dialog");
                Mixpanel.track(getContext(), "Fling too Dark Warning Shown");
            }
        }
    };

    // Take the pixels of the photo, and determine if the whole photo is too dark to tell what's going on
    private Observable<Boolean> isBitmapTooDark(final Bitmap bitmap) {
        // Nothing runs until subscribe is called. Each subscription copies every pixel into an int
        // array and then samples random pixels with replacement.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> s) {
                //Samples random pixels for about 300ms and averages their color

                long startTime = System.currentTimeMillis();
                Random random = new Random();

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                int i = 0;
                long red = 0, green = 0, blue = 0;

                int pixelCount = width * height;

                // If the pixel array cannot be allocated, the photo is reported as not dark, so no
                // warning appears.
                int[] pixels = new int[0];
                try {
                    pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    s.onNext(false);
                    s.onCompleted();
                    return;
                }
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                        bitmap.getWidth(), bitmap.getHeight());

                // The clock is checked at i = 0, 1000, 2000 and so on. Sampling therefore stops at
                // the first multiple of 1000 reached once 300 ms have passed since the start, and
                // that time includes the pixel copy.
                do {
                    //Only check the clock every 1000 samples
                    if (i % 1000 == 0) {
                        if (System.currentTimeMillis() - startTime >= 300) {
                            break;
                        }
                    }

                    // The index runs from 0 to pixelCount - 1, so any pixel can be drawn more than
                    // once.
                    int pixel = pixels[random.nextInt(pixelCount)];

                    red += Color.red(pixel);
                    green += Color.green(pixel);
                    blue += Color.blue(pixel);

                    i++;
                } while (true);

                // These are integer averages per channel, followed by the integer mean of the
                // three. For example, averages of 10, 14 and 9 give 33 / 3 = 11, which is below
                // 12, so the photo counts as dark.
                red /= i;
                green /= i;
                blue /= i;

                s.onNext((red + green + blue) / 3 < DARK_IMAGE_THRESHOLD);
                s.onCompleted();
            }
        });
    }

    /**
     * The loading view shown here is hidden in SaveMediaTask.onPostExecute. Passing false for
     * autoSave makes the task hold the loading view for the minimum time and show a result toast.
     */
    @OnClick(R.id.compose_save)
    public void saveMediaToDevice() {
        Mixpanel.mediaSavedToCameraRoll(getActivity(), shouldSaveAsVideo());

        ((HomeActivity) getActivity()).showLoading(true, true, getResources().getString(R.string.loading_saving));
        new SaveMediaTask().execute(shouldSaveAsVideo(), false);
    }

    /**
     * Returns a timestamped file in the public Pictures/Fling folder. It returns null when
     * external storage is not mounted, the folder cannot be created, or the type is neither image
     * nor video. Nothing is written to the file here, and the media-scan broadcast below goes out
     * before any content exists.
     */
    @Nullable
    private static File getOutputMediaFile(int captureStage) {
        File mediaFile = null;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        } else {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), MEDIA_STORAGE_FOLDER);
            // This location works best if you want the created images to be shared
            // between applications and persist after your app has been uninstalled.

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    FlingLogger.e("Failed to create directory for saving media");
                    return null;
                }
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Names are IMG_ or VID_ plus the time to the second, with a .jpg or .mp4 extension.
            switch (captureStage) {
                case MEDIA_TYPE_IMAGE:
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                    break;
                case MEDIA_TYPE_VIDEO:
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                    break;
                default:
                    return null;
            }
        }

        // tell the media scanner about the new file for proper pickup and
        // scanning
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(mediaFile);
        mediaScanIntent.setData(contentUri);
        FlingApp.getContext().sendBroadcast(mediaScanIntent);

        return mediaFile;
    }

    /**
     * Shows the success or error title as a short toast.
     */
    private void showSaveMediaToast(boolean successfulSave) {
        Resources res = getResources();
        String text;
        if (successfulSave) {
            text = res.getString(R.string.dialog_save_media_title);
        } else {
            text = res.getString(R.string.dialog_save_media_error_title);
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lollipop and later count Camera2's camera ids, and Jelly Bean up to KitKat use the old
     * Camera API. Below Jelly Bean nothing is set, and a CameraAccessException also leaves the
     * previous count.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void determineNumberOfDeviceCameras() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setNumberOfCameras(Camera.getNumberOfCameras());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            try {
                setNumberOfCameras(cameraManager.getCameraIdList().length);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private int getNumberOfCameras() {
        return numberOfCameras;
    }

    private void setNumberOfCameras(int numberOfCameras) {
        this.numberOfCameras = numberOfCameras;
    }

    /**
     * Takes two Boolean params, isVideo then autoSave, and returns whether the copy succeeded.
     * onPostExecute runs on the main thread.
     */
    class SaveMediaTask extends AsyncTask<Boolean, Void, Boolean> {
        private boolean isVideoFile;
        private boolean autoSave;
        /**
         * In milliseconds; the minimum time the loading view stays up for a manual save.
         */
        private static final int MIN_SAVING_TIME = 1500;

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Both params are required; a call with fewer than two fails at this index.
            isVideoFile = params[0];
            autoSave = params[1];

            // Avoid showing the saving dialog incorrectly (only showing small spikes in loading)
            // when the save finishes very quickly
            long startTime = SystemClock.elapsedRealtime();

            boolean successfulSave = true;

            File file;
            if (isVideoFile) {
                file = getOutputMediaFile(MEDIA_TYPE_VIDEO);
            } else {
                file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            }

            // A null file from getOutputMediaFile means failure with nothing written.
            if (file == null) {
                successfulSave = false;
            } else {
                try {
                    if (isVideoFile) {
                        saveVideo(currentHost.getLastVideoFile(), file);
                    } else {
                        savePhoto(file);
                    }

                    // A second scan broadcast goes out once the content is written, so the media
                    // scanner sees the finished file.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(file));
                    FlingApp.getContext().sendBroadcast(scanIntent);

                    if (!autoSave) {
                        //Display saving media view for at least 1.5 seconds
                        long stopTime = SystemClock.elapsedRealtime();
                        long timeTaken = stopTime - startTime;
                        // For example, a save taking 400 ms sleeps the remaining 1100 ms on the
                        // background thread before returning.
                        if (timeTaken < MIN_SAVING_TIME) {
                            try {
                                Thread.sleep(MIN_SAVING_TIME - timeTaken);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any IOException from the copy reports failure; a partly written file is left
                    // in place.
                    successfulSave = false;
                    e.printStackTrace();
                }
            }
            return successfulSave;
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            // Auto saves skip both hiding the loading view and the toast.
            if (!autoSave) {
                ((HomeActivity) getActivity()).showLoading(false, false, getResources().getString(R.string.loading_saving));
                showSaveMediaToast(isSuccessful);
            }
        }

        private void savePhoto(File file) throws IOException {
            FileOutputStream out = new FileOutputStream(file);
            try {
                captionTextView.setDrawingCacheEnabled(true);
                // The copy is mutable, so drawing the caption onto it leaves the preview bitmap
                // unchanged.
                Bitmap imageFling = photoFlingTaken.copy(photoFlingTaken.getConfig(), true);

                // The caption is burned in only when it is visible, non-empty and has a drawing
                // cache.
                if (captionTextView.getVisibility() == View.VISIBLE &&
                        captionTextView.getText().length() > 0 &&
                        captionTextView.getDrawingCache() != null) {
                    Canvas canvas = new Canvas(imageFling);
                    // The caption is drawn at x 0 and at the caption view's current y, in the
                    // photo's pixel coordinates.
                    canvas.drawBitmap(captionTextView.getDrawingCache(), 0, captionTextView.getY(), null);
                }

                // Compressed as JPEG at quality 90, matching the .jpg extension.
                imageFling.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                // The stream is closed even when compression throws, and the exception still
                // reaches doInBackground.
                out.close();
            }
        }

        private void saveVideo(File lastFile, File dst) throws IOException {
            // lastFile comes from the current host, so this copies the most recently recorded
            // video.
            InputStream in = new FileInputStream(lastFile);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[65536];
                    int len;
                    // Copies in 64 KiB chunks. read returns -1 at the end of the file, which stops
                    // the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // The output is closed before the input, and each is closed even when the copy
                    // throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
