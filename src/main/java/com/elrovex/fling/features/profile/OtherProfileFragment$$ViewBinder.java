/*
 * Attaches OtherProfileFragment's own views and click handlers once the parent binder has bound
 * the shared profile views. bind looks up three required views by id, stores them in the
 * fragment's fields, and sets click listeners that call closeProfile and monkeyClicked. unbind
 * runs the parent's unbind and then sets those three fields to null, so the fragment holds no
 * references to views it no longer shows.
 */
package com.elrovex.fling.features.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class OtherProfileFragment$$ViewBinder<T extends com.elrovex.fling.features.profile.OtherProfileFragment> extends com.elrovex.fling.features.profile.ProfileCommonFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binding runs first, so the fields shared through ProfileCommonFragment are set
    // before this fragment's own fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.other_profile_header_dopeboard, "field 'dopeboard'");
    target.dopeboard = finder.castView(view, R.id.other_profile_header_dopeboard, "field 'dopeboard'");
    view = finder.findRequiredView(source, R.id.other_profile_rl_header, "field 'profileHeader'");
    target.profileHeader = finder.castView(view, R.id.other_profile_rl_header, "field 'profileHeader'");
    view = finder.findRequiredView(source, R.id.profile_separator_username_folows_you, "field 'followsYouPrefix'");
    // The field is a plain View, so no cast step is needed.
    target.followsYouPrefix = view;
    view = finder.findRequiredView(source, R.id.other_profile_header_iv_back_option, "method 'closeProfile'");
    // A debouncing listener ignores extra taps until it resets, so a quick double tap on the back
    // arrow calls closeProfile only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_monkey, "method 'monkeyClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.monkeyClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.dopeboard = null;
    target.profileHeader = null;
    target.followsYouPrefix = null;
  }
}
