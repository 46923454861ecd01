/*
 * Connects FlingsInboxFragment's layout to its fields and click handlers. bind resolves each id in
 * source with findRequiredView, casts the view to the field's type with castView and, for the two
 * tab buttons, the floating button and settings, sets a listener that calls the fragment's
 * handler. unbind nulls the same sixteen fields that bind sets. bind must run on an inflated
 * layout before the fragment reads any of these fields.
 */
package com.elrovex.fling.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Binds FlingsInboxFragment's views and its four click handlers (the two tabs, settings and the
 * floating fling button). findRequiredView throws when an id is missing from the layout.
 */
public class FlingsInboxFragment$$ViewBinder<T extends FlingsInboxFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for every lookup, so each setOnClickListener call must directly
   * follow the lookup of its own button.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageViewInboxIndicator, "field 'imageViewInboxIndicator'");
    target.imageViewInboxIndicator = finder.castView(view, R.id.imageViewInboxIndicator, "field 'imageViewInboxIndicator'");
    view = finder.findRequiredView(source, R.id.imageViewConversationIndicator, "field 'imageViewConversationIndicator'");
    target.imageViewConversationIndicator = finder.castView(view, R.id.imageViewConversationIndicator, "field 'imageViewConversationIndicator'");
    // The description names both the field and the handler, so an error for a missing id mentions
    // both.
    view = finder.findRequiredView(source, R.id.buttonInbox, "field 'buttonInbox' and method 'buttonInboxOnClick'");
    target.buttonInbox = finder.castView(view, R.id.buttonInbox, "field 'buttonInbox'");
    // The listener keeps a reference to the final target and calls buttonInboxOnClick on each
    // accepted click.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.buttonInboxOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.buttonPrivateReplies, "field 'buttonPrivateReplies' and method 'buttonPrivateRepliesOnClick'");
    target.buttonPrivateReplies = finder.castView(view, R.id.buttonPrivateReplies, "field 'buttonPrivateReplies'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.buttonPrivateRepliesOnClick();
        }
      });
    // The floating button is bound the same way, and a click calls onFloatingButtonClick.
    view = finder.findRequiredView(source, R.id.imageButtonFloatingFling, "field 'imageButtonFloatingFling' and method 'onFloatingButtonClick'");
    target.imageButtonFloatingFling = finder.castView(view, R.id.imageButtonFloatingFling, "field 'imageButtonFloatingFling'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFloatingButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.viewWithImageAndGradientBarFlingPreview, "field 'viewWithImageAndGradientBarFlingPreview'");
    target.viewWithImageAndGradientBarFlingPreview = finder.castView(view, R.id.viewWithImageAndGradientBarFlingPreview, "field 'viewWithImageAndGradientBarFlingPreview'");
    view = finder.findRequiredView(source, R.id.mediaTextLayout, "field 'mediaTextLayout'");
    target.mediaTextLayout = finder.castView(view, R.id.mediaTextLayout, "field 'mediaTextLayout'");
    view = finder.findRequiredView(source, R.id.textViewInbox, "field 'textViewInbox'");
    target.textViewInbox = finder.castView(view, R.id.textViewInbox, "field 'textViewInbox'");
    view = finder.findRequiredView(source, R.id.textViewReplies, "field 'textViewReplies'");
    target.textViewReplies = finder.castView(view, R.id.textViewReplies, "field 'textViewReplies'");
    // The layout id and the field name differ here. castView fails if the view behind
    // flingDisplayerContainer is not of the field's declared type.
    view = finder.findRequiredView(source, R.id.flingDisplayerContainer, "field 'flingDisplayManager'");
    target.flingDisplayManager = finder.castView(view, R.id.flingDisplayerContainer, "field 'flingDisplayManager'");
    // The view with id sticky is stored as buttonLayout.
    view = finder.findRequiredView(source, R.id.sticky, "field 'buttonLayout'");
    target.buttonLayout = finder.castView(view, R.id.sticky, "field 'buttonLayout'");
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
    // The settings button is stored as titleBarSettings, and a click calls optionsButtonOnClick.
    view = finder.findRequiredView(source, R.id.buttonSettings, "field 'titleBarSettings' and method 'optionsButtonOnClick'");
    target.titleBarSettings = finder.castView(view, R.id.buttonSettings, "field 'titleBarSettings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.optionsButtonOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.titleBarTitle, "field 'titleBarTitle'");
    target.titleBarTitle = finder.castView(view, R.id.titleBarTitle, "field 'titleBarTitle'");
    view = finder.findRequiredView(source, R.id.mediaVideoLayout, "field 'mediaVideoLayout'");
    target.mediaVideoLayout = finder.castView(view, R.id.mediaVideoLayout, "field 'mediaVideoLayout'");
    // The caption view, id textViewCaptionViewPublicFlings, is stored as textViewCaption.
    view = finder.findRequiredView(source, R.id.textViewCaptionViewPublicFlings, "field 'textViewCaption'");
    target.textViewCaption = finder.castView(view, R.id.textViewCaptionViewPublicFlings, "field 'textViewCaption'");
  }

  /**
   * Nulls all sixteen fields that bind set. The four click listeners stay on their views and still
   * hold the target.
   */
  @Override public void unbind(T target) {
    target.imageViewInboxIndicator = null;
    target.imageViewConversationIndicator = null;
    target.buttonInbox = null;
    target.buttonPrivateReplies = null;
    target.imageButtonFloatingFling = null;
    target.viewWithImageAndGradientBarFlingPreview = null;
    target.mediaTextLayout = null;
    target.textViewInbox = null;
    target.textViewReplies = null;
    target.flingDisplayManager = null;
    target.buttonLayout = null;
    target.titleBar = null;
    target.titleBarSettings = null;
    target.titleBarTitle = null;
    target.mediaVideoLayout = null;
    target.textViewCaption = null;
  }
}
