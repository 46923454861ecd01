/*
 * Binds a SignUpFragment's layout: the name and birthday inputs with their warning labels, the
 * gender spinner, the sign-up button, the terms link, the toolbar title and the terms area. bind
 * looks up each required view by id and stores it in the target's field. It then attaches
 * debounced click listeners and text watchers that call the fragment's handlers. The birthday
 * field receives both a click listener, which opens a date picker, and a text watcher, so a picked
 * date flows back through birthdayChanged. The gender spinner is only stored here, because its
 * selection listener is set by the fragment itself. unbind nulls all nine stored fields.
 */
package com.elrovex.fling.features.authentication;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class SignUpFragment$$ViewBinder<T extends SignUpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The birthday lookup serves three bindings: the field, a click handler and a text-change
    // handler.
    view = finder.findRequiredView(source, R.id.sign_up_birthday, "field 'birthday', method 'birthdayClick', and method 'birthdayChanged'");
    target.birthday = finder.castView(view, R.id.sign_up_birthday, "field 'birthday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.birthdayClick();
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Because the watcher is attached to the same view that opens the picker, setText from the
        // date picker reaches birthdayChanged.
        target.birthdayChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_birthday_warning, "field 'birthdayWarning'");
    target.birthdayWarning = finder.castView(view, R.id.sign_up_birthday_warning, "field 'birthdayWarning'");
    view = finder.findRequiredView(source, R.id.sign_up_first_name, "field 'firstName' and method 'firstNameChanged'");
    target.firstName = finder.castView(view, R.id.sign_up_first_name, "field 'firstName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.firstNameChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_first_name_warning, "field 'firstNameWarning'");
    target.firstNameWarning = finder.castView(view, R.id.sign_up_first_name_warning, "field 'firstNameWarning'");
    // No listener is attached to the spinner here. The fragment adds its own selection listener
    // after creating the adapter.
    view = finder.findRequiredView(source, R.id.sign_up_gender, "field 'gender'");
    target.gender = finder.castView(view, R.id.sign_up_gender, "field 'gender'");
    view = finder.findRequiredView(source, R.id.sign_up_sign_up, "field 'signUp' and method 'signUpClick'");
    target.signUp = finder.castView(view, R.id.sign_up_sign_up, "field 'signUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpClick();
      }
    });
    // Taps on the terms link are debounced like the other buttons, so one burst opens one browser
    // view.
    view = finder.findRequiredView(source, R.id.sign_up_tos, "field 'tos' and method 'tosClick'");
    target.tos = finder.castView(view, R.id.sign_up_tos, "field 'tos'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tosClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.terms_and_condtions, "field 'termsAndConditions'");
    // The terms area is kept as a plain View without a cast, because the fragment only changes its
    // visibility.
    target.termsAndConditions = view;
    view = finder.findRequiredView(source, R.id.toolbar_back, "method 'toolbarBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarBackClicked();
      }
    });
  }

  /**
   * Every field assigned in bind is cleared here. The back arrow was never stored, so it has no
   * entry.
   */
  @Override public void unbind(T target) {
    target.birthday = null;
    target.birthdayWarning = null;
    target.firstName = null;
    target.firstNameWarning = null;
    target.gender = null;
    target.signUp = null;
    target.tos = null;
    target.toolbarTitle = null;
    target.termsAndConditions = null;
  }
}
