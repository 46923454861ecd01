/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * The view a CameraView shows the camera preview on (getWidget()), and how the camera and the
 * MediaRecorder are attached to it.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;

import java.io.IOException;

public interface PreviewStrategy {

    View getWidget();

    void attach(Camera camera) throws IOException;

    void attach(MediaRecorder recorder);
}
