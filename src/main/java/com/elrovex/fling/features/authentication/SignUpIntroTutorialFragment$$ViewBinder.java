/*
 * Wires the tutorial fragment to its layout. bind looks up each required view by id in the source,
 * casts it to the type of the target's field and stores it there. It also attaches touch listeners
 * that forward events to the fragment's own handlers: both video previews go to onTouch and the
 * send arrow goes to moveFlingOntouch, and each listener returns the handler's result. bind must
 * run before the fragment uses any of these fields, and unbind sets all eight back to null.
 */
package com.elrovex.fling.features.authentication;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class SignUpIntroTutorialFragment$$ViewBinder<T extends com.elrovex.fling.features.authentication.SignUpIntroTutorialFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the layout, so a
    // renamed or removed view breaks binding at once instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.compose_video_preview, "field 'videoPreview' and method 'onTouch'");
    target.videoPreview = finder.castView(view, R.id.compose_video_preview, "field 'videoPreview'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
        android.view.View p0,
        android.view.MotionEvent p1
      ) {
        return target.onTouch(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.compose_video_preview_fallback, "field 'videoPreviewFallback' and method 'onTouch'");
    target.videoPreviewFallback = finder.castView(view, R.id.compose_video_preview_fallback, "field 'videoPreviewFallback'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
        android.view.View p0,
        android.view.MotionEvent p1
      ) {
        return target.onTouch(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.compose_container_ui, "field 'containerUI'");
    target.containerUI = finder.castView(view, R.id.compose_container_ui, "field 'containerUI'");
    view = finder.findRequiredView(source, R.id.compose_send_videoview, "field 'sendVideoView'");
    target.sendVideoView = finder.castView(view, R.id.compose_send_videoview, "field 'sendVideoView'");
    view = finder.findRequiredView(source, R.id.compose_send_videoview_fallback, "field 'sendVideoViewFallback'");
    target.sendVideoViewFallback = finder.castView(view, R.id.compose_send_videoview_fallback, "field 'sendVideoViewFallback'");
    view = finder.findRequiredView(source, R.id.compose_first_frame, "field 'firstFrame'");
    target.firstFrame = finder.castView(view, R.id.compose_first_frame, "field 'firstFrame'");
    view = finder.findRequiredView(source, R.id.compose_send_fling, "field 'sendArrow' and method 'moveFlingOntouch'");
    target.sendArrow = finder.castView(view, R.id.compose_send_fling, "field 'sendArrow'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
        android.view.View p0,
        android.view.MotionEvent p1
      ) {
        return target.moveFlingOntouch(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_tutorial_red_finger, "field 'finger'");
    // The finger is kept as a plain View, so it is stored without a cast.
    target.finger = view;
  }

  /**
   * Only the fields are cleared; the touch listeners set in bind stay on the views and keep their
   * reference to the target.
   */
  @Override public void unbind(T target) {
    target.videoPreview = null;
    target.videoPreviewFallback = null;
    target.containerUI = null;
    target.sendVideoView = null;
    target.sendVideoViewFallback = null;
    target.firstFrame = null;
    target.sendArrow = null;
    target.finger = null;
  }
}
