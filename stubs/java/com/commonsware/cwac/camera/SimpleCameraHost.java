/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * The ready-made CameraHost, set up with its Builder: back or front camera, full-bleed preview,
 * single-shot mode. Videos are recorded as MP4 into the app's Movies folder (getLastVideoFile()
 * is the latest), pictures saved as JPEG into the app's Pictures folder.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleCameraHost implements CameraHost {

    private static final String TAG = "SimpleCameraHost";

    private final Context context;
    private final DeviceProfile deviceProfile = new DeviceProfile();
    private boolean useFrontFacingCamera;
    private boolean useFullBleedPreview;
    private boolean useSingleShotMode;
    private File lastVideoFile;

    public SimpleCameraHost(Context context) {
        this.context = context.getApplicationContext();
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public int getCameraId() {
        int facing = useFrontFacingCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        // No camera faces that way: the first camera is used.
        return 0;
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    @Override
    public boolean useFullBleedPreview() {
        return useFullBleedPreview;
    }

    @Override
    public boolean useSingleShotMode() {
        return useSingleShotMode;
    }

    /** The largest supported preview size that fits the view (width and height swapped in portrait). */
    @Override
    public Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
        if (parameters.getSupportedPreviewSizes() == null) {
            return null;
        }
        if (displayOrientation == 90 || displayOrientation == 270) {
            int swap = width;
            width = height;
            height = swap;
        }
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (size.width <= width && size.height <= height
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    @Override
    public void configureRecorderProfile(int cameraId, MediaRecorder recorder) {
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
    }

    @Override
    public void configureRecorderOutput(int cameraId, MediaRecorder recorder) {
        lastVideoFile = getVideoPath();
        recorder.setOutputFile(lastVideoFile.getAbsolutePath());
    }

    public File getLastVideoFile() {
        return lastVideoFile;
    }

    protected File getVideoPath() {
        return new File(getDirectory(Environment.DIRECTORY_MOVIES), "Video_" + timestamp() + ".mp4");
    }

    protected File getPhotoPath() {
        return new File(getDirectory(Environment.DIRECTORY_PICTURES), "Photo_" + timestamp() + ".jpg");
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
        File photo = getPhotoPath();
        try {
            FileOutputStream out = new FileOutputStream(photo);
            try {
                out.write(image);
                out.getFD().sync();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public void handleException(Exception e) {
        Log.e(TAG, "Camera failure", e);
    }

    /**
     * Files go to the app's own external files folder, or to its internal files folder when no
     * external one is available. CWAC's SimpleCameraHost writes to the shared public Pictures and
     * Movies folders instead.
     */
    private File getDirectory(String type) {
        File directory = context.getExternalFilesDir(type);
        if (directory == null) {
            directory = new File(context.getFilesDir(), type);
        }
        directory.mkdirs();
        return directory;
    }

    private static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static class Builder {

        private final SimpleCameraHost host;

        public Builder(Context context) {
            this(new SimpleCameraHost(context));
        }

        /** Sets up the given host (e.g. a subclass) instead of a new one. */
        public Builder(SimpleCameraHost host) {
            this.host = host;
        }

        public Builder useFrontFacingCamera(boolean useFrontFacingCamera) {
            host.useFrontFacingCamera = useFrontFacingCamera;
            return this;
        }

        public Builder useFullBleedPreview(boolean useFullBleedPreview) {
            host.useFullBleedPreview = useFullBleedPreview;
            return this;
        }

        public Builder useSingleShotMode(boolean useSingleShotMode) {
            host.useSingleShotMode = useSingleShotMode;
            return this;
        }

        public SimpleCameraHost build() {
            return host;
        }
    }
}
