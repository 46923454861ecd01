package com.elrovex.fling.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.elrovex.fling.utils.PictureDrawable;

import java.io.File;
import java.util.List;

/**
 * Camera host of MyCameraFragment. Videos are recorded into the app-private "media_file" that the
 * video send screen plays; a picture taken by the camera (the flash path) is shown and handed to
 * the fragment to be saved and sent like a grabbed preview frame. While recording, the preview
 * takes the largest of the sizes the fragment passed in that fits the view.
 */
public class FragmentCameraHost extends SimpleCameraHost {

    private final MyCameraFragment fragment;
    private List<Camera.Size> supportedSizes;

    public FragmentCameraHost(MyCameraFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    public void setSupportedSizes(List<Camera.Size> supportedSizes) {
        this.supportedSizes = supportedSizes;
    }

    @Override
    public Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
        if (supportedSizes == null || supportedSizes.isEmpty()) {
            return super.getPreviewSize(displayOrientation, width, height, parameters);
        }
        if (displayOrientation == 90 || displayOrientation == 270) {
            int swap = width;
            width = height;
            height = swap;
        }
        Camera.Size best = null;
        for (Camera.Size size : supportedSizes) {
            if (size.width <= width && size.height <= height
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : supportedSizes.get(0);
    }

    @Override
    protected File getVideoPath() {
        return getContext().getFileStreamPath("media_file");
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

        // The camera library may hand the picture over on its own thread; the views change on the
        // main one.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.pictureDrawable = new PictureDrawable(fragment.getResources(), bitmap);
                fragment.imageContainer.setImageDrawable(fragment.pictureDrawable);
                fragment.cameraContainer.setVisibility(View.GONE);
                fragment.imageContainer.setVisibility(View.VISIBLE);
                // The flash path hid the controls and blocked focusing while the picture was taken.
                fragment.btnFlashSwitch.setVisibility(View.VISIBLE);
                fragment.btnSwitchCamera.setVisibility(View.VISIBLE);
                fragment.btnTakePicture.setVisibility(View.VISIBLE);
                fragment.focusing = false;

                fragment.saveAndSendImage(bitmap);
            }
        });
    }
}
