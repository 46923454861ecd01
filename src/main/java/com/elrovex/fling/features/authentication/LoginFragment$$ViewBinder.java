/*
 * Wires a LoginFragment's layout to its fields and handlers. bind finds each required view by id,
 * assigns the email field, password field, log-in button and toolbar title to the target, and
 * attaches listeners. Text watchers on both input fields call back into the fragment on every
 * change. Debounced click listeners forward taps on the log-in button, the forgot-password link
 * and the toolbar back arrow. unbind nulls the four stored fields and leaves the listeners on the
 * views.
 */
package com.elrovex.fling.features.authentication;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The email view is fetched once and used both for the field assignment and for the watcher
    // that calls emailChanged.
    view = finder.findRequiredView(source, R.id.log_in_email, "field 'email' and method 'emailChanged'");
    target.email = finder.castView(view, R.id.log_in_email, "field 'email'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.emailChanged();
      }
    });
    // The password field gets its own watcher. Either field changing leads to the same validity
    // check in the fragment.
    view = finder.findRequiredView(source, R.id.log_in_password, "field 'password' and method 'passwordChanged'");
    target.password = finder.castView(view, R.id.log_in_password, "field 'password'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for programmatic setText as well as typing, so text restored into the field also
        // re-runs the check.
        target.passwordChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.log_in_log_in, "field 'logIn' and method 'logInClicked'");
    target.logIn = finder.castView(view, R.id.log_in_log_in, "field 'logIn'");
    // The debounce filters quick double taps, so one burst of taps sends one sign-in request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logInClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // The forgot-password link and the back arrow below are click-only bindings with no field, so
    // unbind does not touch them.
    view = finder.findRequiredView(source, R.id.log_in_forgot_password, "method 'forgotPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPasswordClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_back, "method 'toolbarBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarBackClicked();
      }
    });
  }

  /**
   * Only stored view references are cleared. The click and text listeners stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.email = null;
    target.password = null;
    target.logIn = null;
    target.toolbarTitle = null;
  }
}
