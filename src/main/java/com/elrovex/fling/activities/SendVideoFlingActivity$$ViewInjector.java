package com.elrovex.fling.activities;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

import com.elrovex.fling.R;

/**
 * Binds videoViewHolder after the parent injector has bound the shared views. The view is
 * required, so a layout without that id fails here.
 */
public class SendVideoFlingActivity$$ViewInjector<T extends SendVideoFlingActivity> extends SendImageVideoFlingActivity$$ViewInjector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.videoViewHolder, "field 'videoViewHolder'");
    target.videoViewHolder = finder.castView(view, R.id.videoViewHolder, "field 'videoViewHolder'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Clears the binding after the parent's reset.
    target.videoViewHolder = null;
  }
}
