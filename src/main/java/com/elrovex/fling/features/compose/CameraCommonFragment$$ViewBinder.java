/*
 * Wires a CameraCommonFragment's layout views into its fields and sends their clicks and touches
 * to its handler methods. bind runs against a source view. It looks up each required id, casts the
 * view to the field's type and stores it, then attaches a DebouncingOnClickListener wherever the
 * fragment declares a click handler. unbind clears the same twelve fields, so the fragment must
 * not use them between unbind and the next bind.
 */
package com.elrovex.fling.features.compose;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;
import com.elrovex.fling.views.CameraButton;
import com.elrovex.fling.views.CaptionTextView;

/**
 * Butterknife ViewBinder allows for our use of DebouncingOnClickListener,
 * which won't fire an OnClick event multiple times within the debounce period,
 * which the default onClick doesn't handle
 */
@SuppressWarnings("unchecked")
public class CameraCommonFragment$$ViewBinder<T extends CameraCommonFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The one view variable is reused for every lookup, and each listener goes on whatever view
     * was found just before it. A lookup and its listener must therefore stay next to each other.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent from the source
        // layout, so each of these ids must exist in the layout being bound.
        view = finder.findRequiredView(source, R.id.compose_camera_button, "field 'cameraButton'");
        target.cameraButton = finder.castView(view, R.id.compose_camera_button, "field 'cameraButton'");
        view = finder.findRequiredView(source, R.id.compose_camera_switch_cameras, "field 'switchCameras' and method 'switchCameras'");
        target.switchCameras = finder.castView(view, R.id.compose_camera_switch_cameras, "field 'switchCameras'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.switchCameras();
            }
        });
        // The flash icon and the flash text both call flashModeClick, so tapping either one
        // toggles the flash.
        view = finder.findRequiredView(source, R.id.compose_camera_flash_icon, "field 'flashIcon' and method 'flashModeClick'");
        target.flashIcon = finder.castView(view, R.id.compose_camera_flash_icon, "field 'flashIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.flashModeClick();
            }
        });
        view = finder.findRequiredView(source, R.id.compose_camera_flash_text, "field 'flashText' and method 'flashModeClick'");
        target.flashText = finder.castView(view, R.id.compose_camera_flash_text, "field 'flashText'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.flashModeClick();
            }
        });
        view = finder.findRequiredView(source, R.id.compose_photo_preview, "field 'photoPreview'");
        target.photoPreview = finder.castView(view, R.id.compose_photo_preview, "field 'photoPreview'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.previewClick();
            }
        });
        // Both cancel handlers run on one click, and cancelCompose runs first. It reads uiModeFlag
        // to report whether a photo or a video was discarded. resetToOriginal then switches the
        // mode back to a camera mode, so reversing the order would report the wrong kind of
        // capture.
        view = finder.findRequiredView(source, R.id.compose_cancel, "field 'cancel', method 'cancelCompose', and method 'resetToOriginal'");
        target.cancel = finder.castView(view, R.id.compose_cancel, "field 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cancelCompose();
                target.resetToOriginal();
            }
        });
        view = finder.findRequiredView(source, R.id.compose_save, "field 'save' and method 'saveMediaToDevice'");
        target.save = finder.castView(view, R.id.compose_save, "field 'save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.saveMediaToDevice();
            }
        });
        view = finder.findRequiredView(source, R.id.compose_text, "field 'text'");
        target.text = finder.castView(view, R.id.compose_text, "field 'text'");
        view = finder.findRequiredView(source, R.id.compose_send_fling, "field 'sendFling' and method 'moveFlingOntouch'");
        target.sendFling = finder.castView(view, R.id.compose_send_fling, "field 'sendFling'");
        // The send button gets raw touch events instead of a debounced click. The fragment's
        // return value decides whether each event is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View p0, MotionEvent p1) {
                return target.moveFlingOntouch(p0, p1);
            }
        });
        view = finder.findRequiredView(source, R.id.compose_caption, "field 'captionTextView'");
        target.captionTextView = finder.castView(view, R.id.compose_caption, "field 'captionTextView'");
        // The coachmark fields are plain View, so the found view is stored without a cast.
        view = finder.findRequiredView(source, R.id.camera_common_coachmark, "field 'coachmark'");
        target.coachmark = view;
        view = finder.findRequiredView(source, R.id.camera_common_coachmark_triangle, "field 'coachmarkTriangle'");
        target.coachmarkTriangle = view;
        // The video preview is optional and has no field. When the layout contains it, it shares
        // previewClick with the photo preview.
        view = finder.findOptionalView(source, R.id.compose_video_preview, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.previewClick();
                }
            });
        }
    }

    /**
     * Only the fields are cleared; the listeners attached in bind stay on their views.
     */
    @Override public void unbind(T target) {
        target.cameraButton = null;
        target.switchCameras = null;
        target.flashIcon = null;
        target.flashText = null;
        target.photoPreview = null;
        target.cancel = null;
        target.save = null;
        target.text = null;
        target.sendFling = null;
        target.captionTextView = null;
        target.coachmark = null;
        target.coachmarkTriangle = null;
    }
}
