/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * A ViewGroup showing the preview of an android.hardware.Camera on a SurfaceView. onResume opens
 * the host's camera and the preview starts when the surface is ready; onPause releases it.
 * It records video through MediaRecorder (record / stopRecording, configured by the host), takes
 * pictures (the JPEG goes to the host's saveImage), sets the flash mode, focuses and can lock the
 * activity to landscape. The preview is laid out with its aspect ratio, filling the view when the
 * host uses full-bleed preview and fitting inside it otherwise.
 */
package com.commonsware.cwac.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class CameraView extends ViewGroup {

    private CameraHost host;
    private PreviewStrategy previewStrategy;
    private Camera camera;
    private int cameraId = -1;
    private Camera.Size previewSize;
    private int displayOrientation;
    private boolean inPreview;
    private MediaRecorder recorder;
    private String flashMode;
    private boolean lockedToLandscape;
    private int orientationBeforeLock;

    public CameraView(Context context) {
        super(context);
    }

    public CameraHost getHost() {
        return host;
    }

    public void setHost(CameraHost host) {
        this.host = host;
        // The preview is always on a SurfaceView and the host's device profile is not consulted,
        // whereas CWAC's CameraView switches to a TextureView preview when the profile's
        // useTextureView() is true.
        previewStrategy = new SurfacePreviewStrategy(this);
    }

    public PreviewStrategy getPreviewStrategy() {
        return previewStrategy;
    }

    public Camera getCamera() {
        return camera;
    }

    public void onResume() {
        if (previewStrategy.getWidget().getParent() == null) {
            addView(previewStrategy.getWidget());
        }
        if (camera != null) {
            return;
        }
        cameraId = host.getCameraId();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            host.handleException(e);
            return;
        }
        displayOrientation = computeDisplayOrientation();
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        previewSize = host.getPreviewSize(displayOrientation, getWidth(), getHeight(), parameters);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        applyFlashMode(parameters);
        camera.setParameters(parameters);
        // A surface that is already there does not call back again.
        if (((SurfacePreviewStrategy) previewStrategy).isSurfaceReady()) {
            previewCreated();
        }
        requestLayout();
    }

    public void onPause() {
        if (camera == null) {
            return;
        }
        if (isRecording()) {
            try {
                stopRecording();
            } catch (Exception e) {
                host.handleException(e);
            }
        }
        stopPreview();
        camera.release();
        camera = null;
        removeView(previewStrategy.getWidget());
    }

    public void setFlashMode(String mode) {
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlashMode(parameters);
            camera.setParameters(parameters);
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void record() throws Exception {
        if (camera == null) {
            throw new IllegalStateException("Camera is not open");
        }
        if (recorder != null) {
            throw new IllegalStateException("Already recording");
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        camera.unlock();
        try {
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            host.configureRecorderProfile(cameraId, mediaRecorder);
            host.configureRecorderOutput(cameraId, mediaRecorder);
            mediaRecorder.setOrientationHint(computeRecordingOrientation());
            previewStrategy.attach(mediaRecorder);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            camera.lock();
            throw e;
        }
        recorder = mediaRecorder;
    }

    public void stopRecording() throws IOException {
        if (recorder == null) {
            throw new IllegalStateException("Not recording");
        }
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        try {
            mediaRecorder.stop();
        } finally {
            mediaRecorder.release();
            camera.reconnect();
        }
    }

    public void takePicture(final PictureTransaction xact) {
        // CWAC's own CameraView throws IllegalStateException unless its preview has started. This
        // stub checks only that the camera is open, so a picture can be requested before the
        // surface exists.
        if (camera == null) {
            throw new IllegalStateException("Camera is not open");
        }
        // The camera stops its preview to take the picture.
        inPreview = false;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera pictureCamera) {
                if (!host.useSingleShotMode()) {
                    startPreview();
                }
                host.saveImage(xact, data);
            }
        });
    }

    public void autoFocus() {
        if (camera != null && inPreview) {
            camera.autoFocus(host);
        }
    }

    public void restartPreview() {
        stopPreview();
        startPreview();
    }

    public void lockToLandscape(boolean enable) {
        if (!(getContext() instanceof Activity) || enable == lockedToLandscape) {
            return;
        }
        Activity activity = (Activity) getContext();
        if (enable) {
            orientationBeforeLock = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(orientationBeforeLock);
        }
        lockedToLandscape = enable;
    }

    void previewCreated() {
        if (camera != null) {
            startPreview();
        }
    }

    void previewReset() {
        if (camera != null && !isRecording()) {
            restartPreview();
        }
    }

    void previewDestroyed() {
        if (camera != null) {
            stopPreview();
        }
    }

    private void startPreview() {
        if (camera == null || inPreview) {
            return;
        }
        try {
            previewStrategy.attach(camera);
            camera.startPreview();
            inPreview = true;
        } catch (Exception e) {
            host.handleException(e);
        }
    }

    private void stopPreview() {
        if (camera != null && inPreview) {
            camera.stopPreview();
        }
        inPreview = false;
    }

    private void applyFlashMode(Camera.Parameters parameters) {
        if (flashMode == null) {
            return;
        }
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
    }

    private int displayRotationDegrees() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The camera's info, or null when the system lists no camera with this id. */
    private Camera.CameraInfo cameraInfo() {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    private int computeDisplayOrientation() {
        Camera.CameraInfo info = cameraInfo();
        if (info == null) {
            return 0;
        }
        int degrees = displayRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int computeRecordingOrientation() {
        Camera.CameraInfo info = cameraInfo();
        if (info == null) {
            return 0;
        }
        int degrees = displayRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int[] frame = previewFrame(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(frame[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(frame[1], MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int[] frame = previewFrame(width, height);
        int childLeft = (width - frame[0]) / 2;
        int childTop = (height - frame[1]) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(childLeft, childTop, childLeft + frame[0], childTop + frame[1]);
        }
    }

    /** Width and height of the preview in a view of the given size, keeping its aspect ratio. */
    private int[] previewFrame(int width, int height) {
        if (previewSize == null || width == 0 || height == 0) {
            return new int[]{width, height};
        }
        // In portrait the camera's landscape size is turned on its side.
        boolean turned = displayOrientation == 90 || displayOrientation == 270;
        int previewWidth = turned ? previewSize.height : previewSize.width;
        int previewHeight = turned ? previewSize.width : previewSize.height;
        boolean viewIsWider = (long) width * previewHeight > (long) height * previewWidth;
        // Fitting matches the height of a wider view; filling matches its width (and crops).
        if (viewIsWider != host.useFullBleedPreview()) {
            return new int[]{previewWidth * height / previewHeight, height};
        }
        return new int[]{width, previewHeight * width / previewWidth};
    }
}
