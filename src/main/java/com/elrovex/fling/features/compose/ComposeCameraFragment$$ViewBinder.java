/*
 * Adds the compose screen's video progress bar, send help text and main container on top of the
 * shared camera binder. Bind and unbind each let the parent binder handle its own fields first,
 * then look up and cast, or null, these three.
 */
package com.elrovex.fling.features.compose;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class ComposeCameraFragment$$ViewBinder<T extends ComposeCameraFragment> extends CameraCommonFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup fails with the quoted field name if the id is absent from
    // fragment_compose_camera.
    view = finder.findRequiredView(source, R.id.compose_video_progress, "field 'videoRecordProgress'");
    target.videoRecordProgress = finder.castView(view, R.id.compose_video_progress, "field 'videoRecordProgress'");
    view = finder.findRequiredView(source, R.id.compose_tv_send_fling_help, "field 'sendFlingHelpText'");
    target.sendFlingHelpText = finder.castView(view, R.id.compose_tv_send_fling_help, "field 'sendFlingHelpText'");
    view = finder.findRequiredView(source, R.id.compose_main_container, "field 'mainContainer'");
    target.mainContainer = finder.castView(view, R.id.compose_main_container, "field 'mainContainer'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.videoRecordProgress = null;
    target.sendFlingHelpText = null;
    target.mainContainer = null;
  }
}
