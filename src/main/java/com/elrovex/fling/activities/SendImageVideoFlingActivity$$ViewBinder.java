/*
 * Binds the caption views and wires the caption and download buttons for the image and video send
 * screens, after SendFlingActivity's binder has bound the shared views; the image and video
 * binders extend this one in turn.
 */
package com.elrovex.fling.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class SendImageVideoFlingActivity$$ViewBinder<T extends SendImageVideoFlingActivity> extends SendFlingActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.editTextCaptionView, "field 'editTextCaptionView'");
    target.editTextCaptionView = finder.castView(view, R.id.editTextCaptionView, "field 'editTextCaptionView'");
    view = finder.findRequiredView(source, R.id.captionViewNumberOfLetters, "field 'captionViewNumberOfLetters'");
    target.captionViewNumberOfLetters = finder.castView(view, R.id.captionViewNumberOfLetters, "field 'captionViewNumberOfLetters'");
    view = finder.findRequiredView(source, R.id.buttonShowCaptionView, "method 'showCaptionViewOnClick'");
    // The listener calls the screen's method directly, and the debouncing base class drops taps
    // that follow too quickly, so the caption view or download is not triggered twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.showCaptionViewOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.imageButtonDownloadMedia, "method 'onDownloadMediaClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onDownloadMediaClick();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // The two button listeners stay on their views; only the fields are cleared.
    target.editTextCaptionView = null;
    target.captionViewNumberOfLetters = null;
  }
}
