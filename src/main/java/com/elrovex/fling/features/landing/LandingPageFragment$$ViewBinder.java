/*
 * Attaches LandingPageFragment's two click handlers: taps on the log-in and sign-up ids call
 * logInClick and signUpClick through debounced listeners.
 */
package com.elrovex.fling.features.landing;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Binds the two click handlers of LandingPageFragment. The buttons have no fields.
 */
public class LandingPageFragment$$ViewBinder<T extends LandingPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout lacking landing_log_in throws here during bind rather than leaving a dead button.
    view = finder.findRequiredView(source, R.id.landing_log_in, "method 'logInClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logInClick();
      }
    });
    view = finder.findRequiredView(source, R.id.landing_sign_up, "method 'signUpClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signUpClick();
      }
    });
  }

  /**
   * Empty because bind stores nothing in the fragment's fields.
   */
  @Override public void unbind(T target) {
  }
}
