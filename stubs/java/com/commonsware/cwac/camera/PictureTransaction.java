/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * One picture being taken: CameraView.takePicture gets it and hands it back, with the JPEG
 * bytes, to the host's saveImage.
 */
package com.commonsware.cwac.camera;

public class PictureTransaction {

    private final CameraHost host;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }

    public CameraHost getHost() {
        return host;
    }
}
