/*
 * Binds SendFlingActivity to its layout. The map image and the exit button get debounced click
 * handlers that call onMapClick and onExitClick. Six other views, such as the receiver label, the
 * send button and the animation image, are stored as fields only. unbind sets the stored fields
 * back to null.
 */
package com.elrovex.fling.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class SendFlingActivity$$ViewBinder<T extends com.elrovex.fling.activities.SendFlingActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous listeners capture it and call back into that same
   * activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing. The string names the field or method in that
    // error.
    view = finder.findRequiredView(source, R.id.mapImageView, "field 'mapImageView' and method 'onMapClick'");
    target.mapImageView = finder.castView(view, R.id.mapImageView, "field 'mapImageView'");
    // The debouncing listener drops a second click that follows immediately, so onMapClick cannot
    // finish twice from one double tap.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onMapClick();
        }
      });
    // These six views are bound by lookup and cast only, with no listener, and every one of them
    // is required.
    target.horizontalScrollView = finder.castView(finder.findRequiredView(source, R.id.horizontalScrollView, "field 'horizontalScrollView'"), R.id.horizontalScrollView, "field 'horizontalScrollView'");
    target.mapLayout = finder.castView(finder.findRequiredView(source, R.id.mapLayout, "field 'mapLayout'"), R.id.mapLayout, "field 'mapLayout'");
    target.textViewReceiverLabel = finder.castView(finder.findRequiredView(source, R.id.textViewReceiverLabel, "field 'textViewReceiverLabel'"), R.id.textViewReceiverLabel, "field 'textViewReceiverLabel'");
    target.buttonSendFling = finder.castView(finder.findRequiredView(source, R.id.buttonSendFling, "field 'buttonSendFling'"), R.id.buttonSendFling, "field 'buttonSendFling'");
    target.imageForSendingAnimation = finder.castView(finder.findRequiredView(source, R.id.image_view_for_animation, "field 'imageForSendingAnimation'"), R.id.image_view_for_animation, "field 'imageForSendingAnimation'");
    target.layoutBeforeSendingMedia = finder.castView(finder.findRequiredView(source, R.id.layoutBeforeSendingMedia, "field 'layoutBeforeSendingMedia'"), R.id.layoutBeforeSendingMedia, "field 'layoutBeforeSendingMedia'");
    // buttonExit has a method binding but no field, so it is not stored on the activity and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.buttonExit, "method 'onExitClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onExitClick();
        }
      });
  }

  /**
   * Clears only the view fields. Click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    // These are the seven fields bind sets, cleared in the same order. A field added to bind needs
    // a matching line here.
    target.mapImageView = null;
    target.horizontalScrollView = null;
    target.mapLayout = null;
    target.textViewReceiverLabel = null;
    target.buttonSendFling = null;
    target.imageForSendingAnimation = null;
    target.layoutBeforeSendingMedia = null;
  }
}
