/*
 * Wires the profile screen's own header views and click handlers onto a ProfileFragment after the
 * parent binder has bound the shared profile views, and clears those fields again on unbind. Three
 * views are stored as fields and four views get click listeners. One view is both a field and a
 * click target, and two different views both route to scrollToChat.
 */
package com.elrovex.fling.features.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> extends ProfileCommonFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.profile_header_new_followers_indicator, "field 'newFollowersIndicator'");
    target.newFollowersIndicator = finder.castView(view, R.id.profile_header_new_followers_indicator, "field 'newFollowersIndicator'");
    view = finder.findRequiredView(source, R.id.new_messages, "field 'newMessages' and method 'scrollToChat'");
    target.newMessages = finder.castView(view, R.id.new_messages, "field 'newMessages'");
    // Debounced listener, so a burst of rapid taps results in a single scrollToChat call rather
    // than several.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.scrollToChat();
        }
      });
    view = finder.findRequiredView(source, R.id.new_messages_indicator, "field 'newMessagesIndicator'");
    target.newMessagesIndicator = finder.castView(view, R.id.new_messages_indicator, "field 'newMessagesIndicator'");
    // The settings button may be absent from the layout, so a null result is allowed and no
    // listener is attached in that case; the required lookups fail instead when their view is
    // missing.
    view = finder.findOptionalView(source, R.id.profile_settings, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.settingsClick();
          }
        });
    }
    // This view and the conversations button get only click listeners; no field on the fragment
    // holds them.
    view = finder.findRequiredView(source, R.id.profile_dopeboard_followers, "method 'showFollowers'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showFollowers();
        }
      });
    view = finder.findRequiredView(source, R.id.go_to_conversations_button, "method 'scrollToChat'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.scrollToChat();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the three fields assigned in bind are cleared here; the listener-only views were never
    // stored on the fragment.
    target.newFollowersIndicator = null;
    target.newMessages = null;
    target.newMessagesIndicator = null;
  }
}
