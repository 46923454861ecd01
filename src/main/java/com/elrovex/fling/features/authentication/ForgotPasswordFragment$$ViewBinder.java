/*
 * Connects a ForgotPasswordFragment's inflated layout to its fields and handlers. bind looks up
 * each required view by id, stores it in the target's field, and attaches listeners that forward
 * text edits and clicks to the fragment's methods. bind must run after the layout exists, because
 * a missing required view fails the lookup. unbind clears the stored view fields so the fragment
 * stops referring to the views.
 */
package com.elrovex.fling.features.authentication;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class ForgotPasswordFragment$$ViewBinder<T extends ForgotPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the email field and its text watcher. The cast to TextView is what
    // makes addTextChangedListener available.
    view = finder.findRequiredView(source, R.id.forgot_password_email, "field 'email' and method 'emailChanged'");
    target.email = finder.castView(view, R.id.forgot_password_email, "field 'email'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards, so emailChanged runs on every edit, including programmatic
        // setText calls.
        target.emailChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password_recover, "field 'recover' and method 'recoverClick'");
    target.recover = finder.castView(view, R.id.forgot_password_recover, "field 'recover'");
    // The debouncing listener filters rapid repeat taps, so one burst of taps starts one recovery
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recoverClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // The back button only gets a click handler and is never stored in a field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.toolbar_back, "method 'toolbarBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarBackClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.email = null;
    target.recover = null;
    target.toolbarTitle = null;
  }
}
