/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * What a CameraView asks of the code that hosts it: which camera, the preview size and how it
 * fills the view, how the MediaRecorder records and where to, what to do with a JPEG taken,
 * focus results and failures. SimpleCameraHost is the ready-made host.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;

public interface CameraHost extends Camera.AutoFocusCallback {

    int getCameraId();

    DeviceProfile getDeviceProfile();

    /** True: the preview fills the whole view and is cropped; false: it fits inside the view. */
    boolean useFullBleedPreview();

    /** True: the preview is not restarted after a picture has been taken. */
    boolean useSingleShotMode();

    Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters);

    /** Called after the sources are set: sets the format, encoders and quality. */
    void configureRecorderProfile(int cameraId, MediaRecorder recorder);

    /** Called after configureRecorderProfile: sets the output file. */
    void configureRecorderOutput(int cameraId, MediaRecorder recorder);

    void saveImage(PictureTransaction xact, byte[] image);

    void handleException(Exception e);
}
