/*
 * Binds the image send screen's views on top of those of the shared image and video binder, whose
 * bind and unbind run first, so every field along the chain is set or cleared together.
 */
package com.elrovex.fling.activities;

import android.view.View;

import com.elrovex.fling.R;

public class SendImageFlingActivity$$ViewBinder<T extends SendImageFlingActivity> extends SendImageVideoFlingActivity$$ViewBinder<T> {
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A missing view ends bind with an error naming the field given in the last argument.
    view = finder.findRequiredView(source, R.id.layoutForDownloadingImage, "field 'layoutForDownloadingImage'");
    target.layoutForDownloadingImage = finder.castView(view, R.id.layoutForDownloadingImage, "field 'layoutForDownloadingImage'");
    view = finder.findRequiredView(source, R.id.viewWithImageAndGradientBar, "field 'viewWithImageAndGradientBar'");
    target.viewWithImageAndGradientBar = finder.castView(view, R.id.viewWithImageAndGradientBar, "field 'viewWithImageAndGradientBar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.layoutForDownloadingImage = null;
    target.viewWithImageAndGradientBar = null;
  }
}
