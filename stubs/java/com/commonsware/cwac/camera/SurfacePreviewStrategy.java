/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * Preview on a SurfaceView: tells its CameraView when the surface is created, resized and
 * destroyed, so the preview starts, restarts and stops with it.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

class SurfacePreviewStrategy implements PreviewStrategy, SurfaceHolder.Callback {

    private final CameraView cameraView;
    private final SurfaceView surfaceView;
    private boolean surfaceReady;

    SurfacePreviewStrategy(CameraView cameraView) {
        this.cameraView = cameraView;
        this.surfaceView = new SurfaceView(cameraView.getContext());
        surfaceView.getHolder().addCallback(this);
    }

    boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public View getWidget() {
        return surfaceView;
    }

    @Override
    public void attach(Camera camera) throws IOException {
        camera.setPreviewDisplay(surfaceView.getHolder());
    }

    @Override
    public void attach(MediaRecorder recorder) {
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        cameraView.previewCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        cameraView.previewReset();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        cameraView.previewDestroyed();
    }
}
