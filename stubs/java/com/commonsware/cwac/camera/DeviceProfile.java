/*
 * Replacement for CWAC camera (com.commonsware.cwac.camera), which is not served.
 * What the camera code needs to know about the device: CameraView always previews on a
 * SurfaceView, so useTextureView() is false and a preview frame is grabbed by drawing the
 * preview widget.
 */
package com.commonsware.cwac.camera;

public class DeviceProfile {

    public boolean useTextureView() {
        return false;
    }
}
