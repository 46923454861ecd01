/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * A support-library Fragment whose view is a CameraView: the camera runs between onResume and
 * onPause, and the fragment passes recording, pictures, focus, preview restart and the landscape
 * lock on to its current CameraView (which a subclass may replace with setCameraView). Its camera
 * host (getCameraHost, since the support Fragment's getHost() is final) is a SimpleCameraHost
 * unless one is set with setHost.
 */
package com.commonsware.cwac.camera.acl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.IOException;

public class CameraFragment extends Fragment {

    private CameraView cameraView;
    private CameraHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cameraView = new CameraView(getActivity());
        cameraView.setHost(getCameraHost());
        return cameraView;
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    public void onPause() {
        cameraView.onPause();
        super.onPause();
    }

    protected void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public CameraHost getCameraHost() {
        if (host == null) {
            host = new SimpleCameraHost(getActivity());
        }
        return host;
    }

    public void setHost(CameraHost host) {
        this.host = host;
    }

    public boolean isRecording() {
        return cameraView.isRecording();
    }

    public void record() throws Exception {
        cameraView.record();
    }

    public void stopRecording() throws IOException {
        cameraView.stopRecording();
    }

    public void takePicture() {
        cameraView.takePicture(new PictureTransaction(getCameraHost()));
    }

    public void autoFocus() {
        cameraView.autoFocus();
    }

    /** The view the preview is drawn on, e.g. to grab the current frame from it. */
    public View getPreviewWidget() {
        return cameraView.getPreviewStrategy().getWidget();
    }

    public void restartPreview() {
        cameraView.restartPreview();
    }

    public void lockToLandscape(boolean enable) {
        cameraView.lockToLandscape(enable);
    }
}
