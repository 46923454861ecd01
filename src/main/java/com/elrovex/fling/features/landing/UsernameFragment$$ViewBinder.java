/*
 * Wires the username screen's views and handlers onto a UsernameFragment instance. bind looks up
 * each required view by id in the given source, assigns it to the target's field and attaches
 * listeners that forward to the target's methods; unbind clears those fields. bind must run before
 * the target touches its view fields, and after unbind they are null again.
 */
package com.elrovex.fling.features.landing;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

// Generated code from Butter Knife. Do not modify!
public class UsernameFragment$$ViewBinder<T extends UsernameFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field and method when the layout lacks this
    // id, so a missing view shows up at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.username_input, "field 'username' and method 'onUsernameChange'");
    target.username = finder.castView(view, R.id.username_input, "field 'username'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Every text change, including a setText call from code, reaches onUsernameChange; the
        // other two watcher callbacks do nothing.
        target.onUsernameChange();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.username_status_text, "field 'statusLabel'");
    target.statusLabel = finder.castView(view, R.id.username_status_text, "field 'statusLabel'");
    view = finder.findRequiredView(source, R.id.username_status_icon, "field 'statusIcon'");
    target.statusIcon = finder.castView(view, R.id.username_status_icon, "field 'statusIcon'");
    view = finder.findRequiredView(source, R.id.username_fragment_next_button, "field 'nextBtn' and method 'nextClick'");
    target.nextBtn = finder.castView(view, R.id.username_fragment_next_button, "field 'nextBtn'");
    // The debouncing listener suppresses rapid repeat clicks, so a double tap calls nextClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.username_back_arrow, "method 'backArrowClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backArrowClick();
      }
    });
  }

  /**
   * Only the four fields are cleared; the listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.username = null;
    target.statusLabel = null;
    target.statusIcon = null;
    target.nextBtn = null;
  }
}
