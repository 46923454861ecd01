/*
 * Wires SignUpFragment2's views to its fields and handlers. bind looks up each id in the inflated
 * layout, stores the cast view in the fragment's field, and attaches a listener that forwards to
 * the fragment's method. Text changes in email or password call emailChanged or passwordChanged,
 * which recompute whether next is enabled. Clicks on next and on the toolbar back button call
 * nextClick and toolbarBackClicked. unbind drops the field references once the fragment's view is
 * gone.
 */
package com.elrovex.fling.features.authentication;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Binds SignUpFragment2's fields and listeners. Every id is required, so a layout lacking any of
 * them throws during bind.
 */
public class SignUpFragment2$$ViewBinder<T extends SignUpFragment2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_up_email_warning, "field 'emailWarning'");
    target.emailWarning = finder.castView(view, R.id.sign_up_email_warning, "field 'emailWarning'");
    // One lookup serves as both field and listener host, so the cast and the watcher attach to the
    // same view; the description names both for the error thrown when the id is missing.
    view = finder.findRequiredView(source, R.id.sign_up_email, "field 'email' and method 'emailChanged'");
    target.email = finder.castView(view, R.id.sign_up_email, "field 'email'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards, so each edit calls emailChanged once; the other two
        // callbacks stay empty to satisfy the TextWatcher interface.
        target.emailChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_password, "field 'password' and method 'passwordChanged'");
    target.password = finder.castView(view, R.id.sign_up_password, "field 'password'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.passwordChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_next, "field 'next' and method 'nextClick'");
    target.next = finder.castView(view, R.id.sign_up_next, "field 'next'");
    // Debounced: a second tap before the main thread's next pass is ignored, so doSignup runs
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // The back button has a click handler but no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.toolbar_back, "method 'toolbarBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarBackClicked();
      }
    });
  }

  /**
   * Only fields are nulled. The listeners stay on the discarded views.
   */
  @Override public void unbind(T target) {
    target.emailWarning = null;
    target.email = null;
    target.password = null;
    target.next = null;
    target.toolbarTitle = null;
  }
}
