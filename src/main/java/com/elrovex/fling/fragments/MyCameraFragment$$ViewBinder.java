/*
 * Finds MyCameraFragment's camera holder, picture view, camera layout, three buttons, hint label
 * and progress bar by id and stores them in its fields. The three buttons also get click handlers
 * that call the fragment's camera-switch, flash-switch and take-picture methods.
 * FragmentCameraHost.saveImage changes cameraContainer, imageContainer and the three buttons when
 * a picture arrives. So those fields are only usable after bind and before unbind; otherwise they
 * are null.
 */
package com.elrovex.fling.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * A class for injecting views in MyCameraFragment
 */
public class MyCameraFragment$$ViewBinder<T extends MyCameraFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        // A missing id fails here with the quoted field name, and a view of the wrong type fails
        // in castView.
        target.cameraContainer = finder.castView(finder.findRequiredView(source, R.id.camera_holder, "field 'cameraContainer'"), R.id.camera_holder, "field 'cameraContainer'");
        target.imageContainer = finder.castView(finder.findRequiredView(source, R.id.imageViewImageFlingToSend, "field 'imageContainer'"), R.id.imageViewImageFlingToSend, "field 'imageContainer'");
        target.mCameraLayout = finder.castView(finder.findRequiredView(source, R.id.camera, "field 'mCameraLayout'"), R.id.camera, "field 'mCameraLayout'");
        View view;
        view = finder.findRequiredView(source, R.id.camera_switch, "field 'btnSwitchCamera' and method 'onCameraSwitchButtonClick'");
        target.btnSwitchCamera = finder.castView(view, R.id.camera_switch, "field 'btnSwitchCamera'");
        // Each handler is a DebouncingOnClickListener, so taps in quick succession reach the
        // fragment's method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCameraSwitchButtonClick();
            }
        });
        view = finder.findRequiredView(source, R.id.flash_switch, "field 'btnFlashSwitch' and method 'onFlashSwitchButtonClick'");
        target.btnFlashSwitch = finder.castView(view, R.id.flash_switch, "field 'btnFlashSwitch'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFlashSwitchButtonClick();
            }
        });
        view = finder.findRequiredView(source, R.id.take_picture, "field 'btnTakePicture' and method 'onTakePictureButtonClick'");
        target.btnTakePicture = finder.castView(view, R.id.take_picture, "field 'btnTakePicture'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTakePictureButtonClick();
            }
        });
        // The progress bar's field name differs from its id, progressBar2, and errors report the
        // field name.
        target.textViewButtonHint = finder.castView(finder.findRequiredView(source, R.id.textViewButtonHint, "field 'textViewButtonHint'"), R.id.textViewButtonHint, "field 'textViewButtonHint'");
        target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar'"), R.id.progressBar2, "field 'progressBar'");
    }

    /**
     * Called from onDestroyView. The fields stay null until the next bind.
     */
    @Override
    public void unbind(T target) {
        // The click listeners set in bind stay on the views; only the fields are cleared.
        target.cameraContainer = null;
        target.imageContainer = null;
        target.mCameraLayout = null;
        target.btnSwitchCamera = null;
        target.btnFlashSwitch = null;
        target.btnTakePicture = null;
        target.textViewButtonHint = null;
        target.progressBar = null;
    }
}
