/*
 * Binds five views of the compose layout to ComposeFragment's fields and clears them again. bind
 * looks each view up by id in the source and casts it to the field's type; unbind sets the same
 * five fields to null so the fragment holds no views after teardown.
 */
package com.elrovex.fling.features.compose;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class ComposeFragment$$ViewBinder<T extends ComposeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Butter Knife's findRequiredView fails when the id is missing, and the quoted field name
    // appears in that error; castView then checks the view against the target field type.
    view = finder.findRequiredView(source, R.id.compose_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.compose_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.compose_vertical_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.compose_vertical_indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.compose_first_frame, "field 'firstFrame'");
    target.firstFrame = finder.castView(view, R.id.compose_first_frame, "field 'firstFrame'");
    view = finder.findRequiredView(source, R.id.compose_send_videoview, "field 'sendVideoView'");
    target.sendVideoView = finder.castView(view, R.id.compose_send_videoview, "field 'sendVideoView'");
    view = finder.findRequiredView(source, R.id.compose_send_videoview_fallback, "field 'sendVIdeoViewFallback'");
    target.sendVIdeoViewFallback = finder.castView(view, R.id.compose_send_videoview_fallback, "field 'sendVIdeoViewFallback'");
  }

  /**
   * Nulls exactly the fields set in bind.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
    target.firstFrame = null;
    target.sendVideoView = null;
    target.sendVIdeoViewFallback = null;
  }
}
