package com.elrovex.fling.features.compose;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.views.CustomVerticalViewPager;
import com.elrovex.fling.views.TextureVideoView;
import com.elrovex.fling.views.VerticalIndicator;

/**
 * Each field is filled from the inflated layout. findRequiredView throws if the id is missing, so
 * every bound view must exist in fragment_compose.
 */
public class ComposeFragment$$ViewBinder<T extends ComposeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.compose_viewpager, "field 'viewPager'");
    target.viewPager = (CustomVerticalViewPager) finder.castView(view, R.id.compose_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.compose_vertical_indicator, "field 'indicator'");
    target.indicator = (VerticalIndicator) finder.castView(view, R.id.compose_vertical_indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.compose_first_frame, "field 'firstFrame'");
    target.firstFrame = (ImageView) finder.castView(view, R.id.compose_first_frame, "field 'firstFrame'");
    view = finder.findRequiredView(source, R.id.compose_send_videoview, "field 'sendVideoView'");
    target.sendVideoView = (TextureVideoView) finder.castView(view, R.id.compose_send_videoview, "field 'sendVideoView'");
    view = finder.findRequiredView(source, R.id.compose_send_videoview_fallback, "field 'sendVIdeoViewFallback'");
    target.sendVIdeoViewFallback = (ImageView) finder.castView(view, R.id.compose_send_videoview_fallback, "field 'sendVIdeoViewFallback'");
  }

  /**
   * Nulls the view fields so the fragment no longer holds views after unbinding. Code that still
   * runs later must not touch these fields.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
    target.firstFrame = null;
    target.sendVideoView = null;
    target.sendVIdeoViewFallback = null;
  }
}
