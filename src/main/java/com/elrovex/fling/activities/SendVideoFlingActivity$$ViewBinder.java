/*
 * Adds the video holder to what the image and video binder binds for the video send screen; super
 * runs first in both bind and unbind, and unbind nulls the field.
 */
package com.elrovex.fling.activities;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

import com.elrovex.fling.R;

public class SendVideoFlingActivity$$ViewBinder<T extends SendVideoFlingActivity> extends SendImageVideoFlingActivity$$ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.videoViewHolder, "field 'videoViewHolder'");
    target.videoViewHolder = finder.castView(view, R.id.videoViewHolder, "field 'videoViewHolder'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.videoViewHolder = null;
  }
}
