/*
 * Wires a SignActivity to its layout: bind looks up twenty-four views by id, stores each in the
 * activity's field of the same name, and for eight of them attaches an anonymous listener that
 * calls one no-argument handler on the activity. unbind nulls the same twenty-four fields and
 * leaves the listeners in place. The binder keeps no state of its own, so bind must run before the
 * activity touches those fields.
 */
package com.elrovex.fling.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.elrovex.fling.R;

/**
 * Implements ViewBinder directly, so there is no parent binder to call first and no super call in
 * unbind.
 */
public class SignActivity$$ViewBinder<T extends SignActivity> implements ViewBinder<T> {
  /**
   * target is final so the anonymous listeners can capture it; each one calls back into the
   * activity that was bound.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the inflated layout; the message names the
    // field and the click method.
    view = finder.findRequiredView(source, R.id.actionBarBackButton, "field 'actionBarBackButton' and method 'onActionBarBackButtonClicked'");
    // castView throws if the view found is not of the field's declared type.
    target.actionBarBackButton = finder.castView(view, R.id.actionBarBackButton, "field 'actionBarBackButton'");
    // ButterKnife's DebouncingOnClickListener drops a second tap that arrives before the first has
    // been handled, so one quick double tap runs the handler once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        // The clicked view is ignored; the handler takes no arguments.
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onActionBarBackButtonClicked();
        }
      });
    // Views with no @OnClick method are only found and cast; no listener is attached.
    target.firstLayout = finder.castView(finder.findRequiredView(source, R.id.firstLayout, "field 'firstLayout'"), R.id.firstLayout, "field 'firstLayout'");
    // The same steps repeat for every view with a handler: one lookup, store the cast view, then a
    // listener calling the matching method.
    view = finder.findRequiredView(source, R.id.goSignInButton, "field 'goSignInButton' and method 'goSignInOnClick'");
    target.goSignInButton = finder.castView(view, R.id.goSignInButton, "field 'goSignInButton'");
    // setOnClickListener replaces any listener the view already had, so binding again still leaves
    // one listener per view.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.goSignInOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.goSignUpButton, "field 'goSignUpButton' and method 'goSignUpOnClick'");
    target.goSignUpButton = finder.castView(view, R.id.goSignUpButton, "field 'goSignUpButton'");
    // Each anonymous listener holds target, so the activity stays reachable from the view for as
    // long as the listener is set.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.goSignUpOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.textViewForgotPassword, "field 'textViewForgotPassword' and method 'forgotPasswordOnClick'");
    target.textViewForgotPassword = finder.castView(view, R.id.textViewForgotPassword, "field 'textViewForgotPassword'");
    // setOnClickListener also turns on the text view's clickable flag, so this text view takes
    // taps without any layout attribute.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.forgotPasswordOnClick();
        }
      });
    // Views without a handler are looked up and cast in one nested call, leaving the shared view
    // variable as it was.
    target.signInUpLayout = finder.castView(finder.findRequiredView(source, R.id.signInUpLayout, "field 'signInUpLayout'"), R.id.signInUpLayout, "field 'signInUpLayout'");
    target.signInLayout = finder.castView(finder.findRequiredView(source, R.id.signInLayout, "field 'signInLayout'"), R.id.signInLayout, "field 'signInLayout'");
    target.signInEmailEditText = finder.castView(finder.findRequiredView(source, R.id.signInEmailEditText, "field 'signInEmailEditText'"), R.id.signInEmailEditText, "field 'signInEmailEditText'");
    target.signInPasswordEditText = finder.castView(finder.findRequiredView(source, R.id.signInPasswordEditText, "field 'signInPasswordEditText'"), R.id.signInPasswordEditText, "field 'signInPasswordEditText'");
    // signInOnClick receives no arguments; the typed email and password stay in the two edit text
    // fields bound just above.
    view = finder.findRequiredView(source, R.id.signInButton, "field 'signInButton' and method 'signInOnClick'");
    target.signInButton = finder.castView(view, R.id.signInButton, "field 'signInButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.signInOnClick();
        }
      });
    // Error and hint text views are only stored; the activity gets no click callback for them.
    target.textViewSignInError = finder.castView(finder.findRequiredView(source, R.id.textViewSignInError, "field 'textViewSignInError'"), R.id.textViewSignInError, "field 'textViewSignInError'");
    target.signUpLayout = finder.castView(finder.findRequiredView(source, R.id.signUpLayout, "field 'signUpLayout'"), R.id.signUpLayout, "field 'signUpLayout'");
    // The sign-up inputs before the birth date are only stored.
    target.signUpFirstNameEditText = finder.castView(finder.findRequiredView(source, R.id.signUpFirstNameEditText, "field 'signUpFirstNameEditText'"), R.id.signUpFirstNameEditText, "field 'signUpFirstNameEditText'");
    target.signUpEmailEditText = finder.castView(finder.findRequiredView(source, R.id.signUpEmailEditText, "field 'signUpEmailEditText'"), R.id.signUpEmailEditText, "field 'signUpEmailEditText'");
    target.signUpPasswordEditText = finder.castView(finder.findRequiredView(source, R.id.signUpPasswordEditText, "field 'signUpPasswordEditText'"), R.id.signUpPasswordEditText, "field 'signUpPasswordEditText'");
    // The birth date field is bound to a click, not to text input, so tapping it opens the date
    // picker.
    view = finder.findRequiredView(source, R.id.signUpDOBEditText, "field 'signUpDOBEditText' and method 'signUpSetBirthday'");
    target.signUpDOBEditText = finder.castView(view, R.id.signUpDOBEditText, "field 'signUpDOBEditText'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.signUpSetBirthday();
        }
      });
    // textViewSignUpTerms is stored without a listener, so this binder routes no taps on it to the
    // activity.
    target.textViewSignUpTerms = finder.castView(finder.findRequiredView(source, R.id.textViewSignUpTerms, "field 'textViewSignUpTerms'"), R.id.textViewSignUpTerms, "field 'textViewSignUpTerms'");
    // signUpOnClick, like signInOnClick, takes no arguments and runs on the captured activity.
    view = finder.findRequiredView(source, R.id.signUpButton, "field 'signUpButton' and method 'signUpOnClick'");
    target.signUpButton = finder.castView(view, R.id.signUpButton, "field 'signUpButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.signUpOnClick();
        }
      });
    target.textViewSignUpValidHint = finder.castView(finder.findRequiredView(source, R.id.textViewSignUpValidHint, "field 'textViewSignUpValidHint'"), R.id.textViewSignUpValidHint, "field 'textViewSignUpValidHint'");
    target.textViewSignUpError = finder.castView(finder.findRequiredView(source, R.id.textViewSignUpError, "field 'textViewSignUpError'"), R.id.textViewSignUpError, "field 'textViewSignUpError'");
    // Plain field lookups for the recovery layout and its email input.
    target.recoverPassLayout = finder.castView(finder.findRequiredView(source, R.id.recoverPassLayout, "field 'recoverPassLayout'"), R.id.recoverPassLayout, "field 'recoverPassLayout'");
    target.recoverPassEmailEditText = finder.castView(finder.findRequiredView(source, R.id.recoverPassEmailEditText, "field 'recoverPassEmailEditText'"), R.id.recoverPassEmailEditText, "field 'recoverPassEmailEditText'");
    // The last of the eight handlers; recoverPasswordOnClick is called with no arguments.
    view = finder.findRequiredView(source, R.id.recoverPassButton, "field 'recoverPassButton' and method 'recoverPasswordOnClick'");
    target.recoverPassButton = finder.castView(view, R.id.recoverPassButton, "field 'recoverPassButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.recoverPasswordOnClick();
        }
      });
    // myProgressView is bound last, so it is set only when every earlier lookup and cast
    // succeeded.
    target.myProgressView = finder.castView(finder.findRequiredView(source, R.id.myProgressView, "field 'myProgressView'"), R.id.myProgressView, "field 'myProgressView'");
  }

  /**
   * Nulls every bound field so the views can be released. Any later use of these fields in the
   * activity throws NullPointerException until bind runs again.
   */
  @Override public void unbind(T target) {
    // Nulls the fields in the order bind set them; none of the eight listeners is removed.
    target.actionBarBackButton = null;
    target.firstLayout = null;
    target.goSignInButton = null;
    target.goSignUpButton = null;
    target.textViewForgotPassword = null;
    target.signInUpLayout = null;
    target.signInLayout = null;
    target.signInEmailEditText = null;
    target.signInPasswordEditText = null;
    target.signInButton = null;
    target.textViewSignInError = null;
    target.signUpLayout = null;
    target.signUpFirstNameEditText = null;
    target.signUpEmailEditText = null;
    target.signUpPasswordEditText = null;
    target.signUpDOBEditText = null;
    target.textViewSignUpTerms = null;
    target.signUpButton = null;
    target.textViewSignUpValidHint = null;
    target.textViewSignUpError = null;
    target.recoverPassLayout = null;
    target.recoverPassEmailEditText = null;
    target.recoverPassButton = null;
    target.myProgressView = null;
  }
}
