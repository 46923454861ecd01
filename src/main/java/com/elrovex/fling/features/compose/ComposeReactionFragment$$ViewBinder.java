/*
 * Connects the reaction composer's layout to its fields and click handlers, after the parent
 * binder has filled in the shared camera fields. bind looks up each required view by id, casts it
 * into the target's field, and attaches debounced click listeners for the hide and cancel buttons;
 * unbind clears the same fields.
 */
package com.elrovex.fling.features.compose;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class ComposeReactionFragment$$ViewBinder<T extends ComposeReactionFragment> extends CameraCommonFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs first so the parent's camera fields are bound before this layout's own views.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.compose_video_progress, "field 'videoRecordProgress'");
    target.videoRecordProgress = finder.castView(view, R.id.compose_video_progress, "field 'videoRecordProgress'");
    view = finder.findRequiredView(source, R.id.compose_main_container, "field 'mainContainer'");
    target.mainContainer = finder.castView(view, R.id.compose_main_container, "field 'mainContainer'");
    view = finder.findRequiredView(source, R.id.compose_reaction_receiver_name, "field 'receiverName'");
    target.receiverName = finder.castView(view, R.id.compose_reaction_receiver_name, "field 'receiverName'");
    view = finder.findRequiredView(source, R.id.compose_reaction_receiver_username, "field 'receiverUsername'");
    target.receiverUsername = finder.castView(view, R.id.compose_reaction_receiver_username, "field 'receiverUsername'");
    // The hide view fills a field and also gets a click handler, so its error text names both.
    view = finder.findRequiredView(source, R.id.compose_reaction_hide, "field 'hide' and method 'hideReactionClick'");
    target.hide = finder.castView(view, R.id.compose_reaction_hide, "field 'hide'");
    // The debouncing listener drops rapid repeat taps before they reach hideReactionClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hideReactionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.compose_tv_send_fling_help, "field 'sendFlingHelpText'");
    target.sendFlingHelpText = finder.castView(view, R.id.compose_tv_send_fling_help, "field 'sendFlingHelpText'");
    // The cancel view is only wired to a handler and never kept in a field, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.compose_cancel, "method 'cancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields lets the destroyed views be released while the fragment instance lives
    // on.
    target.videoRecordProgress = null;
    target.mainContainer = null;
    target.receiverName = null;
    target.receiverUsername = null;
    target.hide = null;
    target.sendFlingHelpText = null;
  }
}
