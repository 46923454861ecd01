/*
 * Connects a SettingsActivity to its inflated layout: bind finds fifteen views by id and stores
 * them in the activity's fields, then attaches seven click listeners, and unbind nulls those
 * fifteen fields again. Four views are both stored and clicked, and three are clicked only. Each
 * listener is a static nested class holding the activity given at bind time, and its doClick calls
 * one handler method on it. The debouncing base class is the only state the listeners share.
 */
package com.elrovex.fling.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Implements ViewBinder directly, with no parent binder, so bind starts at the first view and
 * unbind has no super call.
 */
public class SettingsActivity$$ViewBinder<T extends com.elrovex.fling.activities.SettingsActivity> implements ViewBinder<T> {
  /**
   * The view variable is reused for each id; each listener is attached to the view looked up just
   * before it.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    // Every field is filled by findRequiredView then castView; an exception at one view ends bind
    // there, leaving the fields before it set and the fields after it null.
    View view;
    view = finder.findRequiredView(source, R.id.settingsLayout, "field 'settingsLayout'");
    target.settingsLayout = finder.castView(view, R.id.settingsLayout, "field 'settingsLayout'");
    // One lookup serves both the field and its click method, and the description string names both
    // for the error message.
    view = finder.findRequiredView(source, R.id.actionBarBackButton, "field 'actionBarBackButton' and method 'onActionBarBackClicked'");
    target.actionBarBackButton = finder.castView(view, R.id.actionBarBackButton, "field 'actionBarBackButton'");
    // The listener is built with this binder and the same target, so a click calls back into the
    // activity instance being bound.
    view.setOnClickListener(new ActionBarBackClickListener(this, target));
    view = finder.findRequiredView(source, R.id.layoutChangePassword, "field 'layoutChangePassword'");
    target.layoutChangePassword = finder.castView(view, R.id.layoutChangePassword, "field 'layoutChangePassword'");
    // numberOfFlingsSeekBar gets no listener here; only its field is set.
    view = finder.findRequiredView(source, R.id.numberOfFlingsSeekBar, "field 'numberOfFlingsSeekBar'");
    target.numberOfFlingsSeekBar = finder.castView(view, R.id.numberOfFlingsSeekBar, "field 'numberOfFlingsSeekBar'");
    view = finder.findRequiredView(source, R.id.flingsNumberTextView, "field 'flingsNumberTextView'");
    target.flingsNumberTextView = finder.castView(view, R.id.flingsNumberTextView, "field 'flingsNumberTextView'");
    view = finder.findRequiredView(source, R.id.firstNameEditText, "field 'firstNameEditText'");
    target.firstNameEditText = finder.castView(view, R.id.firstNameEditText, "field 'firstNameEditText'");
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    // The date field is both stored and clickable; its taps reach dobEditTextOnClick through
    // DobClickListener.
    view = finder.findRequiredView(source, R.id.dobEditText, "field 'dobEditText' and method 'dobEditTextOnClick'");
    target.dobEditText = finder.castView(view, R.id.dobEditText, "field 'dobEditText'");
    view.setOnClickListener(new DobClickListener(this, target));
    view = finder.findRequiredView(source, R.id.flingNotificationsCheckBox, "field 'flingNotificationsCheckBox' and method 'changeNotificationsSettings'");
    target.flingNotificationsCheckBox = finder.castView(view, R.id.flingNotificationsCheckBox, "field 'flingNotificationsCheckBox'");
    view.setOnClickListener(new NotificationsCheckBoxClickListener(this, target));
    view = finder.findRequiredView(source, R.id.changePasswordButton, "field 'changePasswordButton' and method 'changePasswordButtonOnClick'");
    target.changePasswordButton = finder.castView(view, R.id.changePasswordButton, "field 'changePasswordButton'");
    view.setOnClickListener(new ChangePasswordButtonClickListener(this, target));
    // The three password inputs, the footer and the progress view get no listener; they are only
    // stored.
    view = finder.findRequiredView(source, R.id.currentPasswordEditText, "field 'currentPasswordEditText'");
    target.currentPasswordEditText = finder.castView(view, R.id.currentPasswordEditText, "field 'currentPasswordEditText'");
    view = finder.findRequiredView(source, R.id.newPasswordEditText, "field 'newPasswordEditText'");
    target.newPasswordEditText = finder.castView(view, R.id.newPasswordEditText, "field 'newPasswordEditText'");
    view = finder.findRequiredView(source, R.id.repeateNewPasswordEditText, "field 'repeateNewPasswordEditText'");
    target.repeateNewPasswordEditText = finder.castView(view, R.id.repeateNewPasswordEditText, "field 'repeateNewPasswordEditText'");
    view = finder.findRequiredView(source, R.id.versionFooter, "field 'versionFooter'");
    target.versionFooter = finder.castView(view, R.id.versionFooter, "field 'versionFooter'");
    view = finder.findRequiredView(source, R.id.myProgressView, "field 'myProgressView'");
    target.myProgressView = finder.castView(view, R.id.myProgressView, "field 'myProgressView'");
    // These three views have click methods but no field, so only a listener is attached.
    view = finder.findRequiredView(source, R.id.sendFeedbackButton, "method 'sendFeedbackOnClick'");
    view.setOnClickListener(new SendFeedbackClickListener(this, target));
    // signOutButton and changePasswordTextView are also listener-only, so unbind never touches
    // them.
    view = finder.findRequiredView(source, R.id.signOutButton, "method 'signOutOnClick'");
    view.setOnClickListener(new SignOutClickListener(this, target));
    view = finder.findRequiredView(source, R.id.changePasswordTextView, "method 'onChangePasswordClick'");
    view.setOnClickListener(new ChangePasswordTextClickListener(this, target));
  }

  /**
   * Clears the bound fields only. Click listeners stay on the views, and plain fields such as
   * flingCount and the password flags are untouched.
   */
  @Override public void unbind(T target) {
    // Sets to null exactly the fifteen fields bind filled, in the same order.
    target.settingsLayout = null;
    target.actionBarBackButton = null;
    target.layoutChangePassword = null;
    target.numberOfFlingsSeekBar = null;
    target.flingsNumberTextView = null;
    target.firstNameEditText = null;
    target.emailEditText = null;
    target.dobEditText = null;
    target.flingNotificationsCheckBox = null;
    target.changePasswordButton = null;
    target.currentPasswordEditText = null;
    target.newPasswordEditText = null;
    target.repeateNewPasswordEditText = null;
    target.versionFooter = null;
    target.myProgressView = null;
  }

  /**
   * Forwards action bar back button clicks to onActionBarBackClicked; the debouncing base drops
   * rapid repeat clicks.
   */
  private static class ActionBarBackClickListener extends DebouncingOnClickListener {
    /**
     * Both references are fixed at construction and stay reachable as long as the view keeps this
     * listener.
     */
    final SettingsActivity$$ViewBinder binder;
    final SettingsActivity activity;

    /**
     * The binder arrives as a raw type and the activity as SettingsActivity, so bind can pass any
     * T that extends it.
     */
    ActionBarBackClickListener(SettingsActivity$$ViewBinder binder, SettingsActivity activity) {
      this.binder = binder;
      this.activity = activity;
    }

    /**
     * DebouncingOnClickListener's gate is static, so once this runs every debounced listener
     * ignores clicks until a runnable posted on the clicked view reopens it.
     */
    @Override public void doClick(View view) {
      activity.onActionBarBackClicked();
    }
  }

  /**
   * Forwards clicks on the date-of-birth field to dobEditTextOnClick, which opens the date picker.
   */
  private static class DobClickListener extends DebouncingOnClickListener {
    /**
     * Same shape as the back-button listener: the binder and activity are set once in the
     * constructor.
     */
    final SettingsActivity$$ViewBinder binder;
    final SettingsActivity activity;

    DobClickListener(SettingsActivity$$ViewBinder binder, SettingsActivity activity) {
      this.binder = binder;
      this.activity = activity;
    }

    /**
     * The clicked view is not passed on; dobEditTextOnClick takes no arguments.
     */
    @Override public void doClick(View view) {
      activity.dobEditTextOnClick();
    }
  }

  /**
   * Passes the clicked view on, so changeNotificationsSettings can read the checkbox's checked
   * state.
   */
  private static class NotificationsCheckBoxClickListener extends DebouncingOnClickListener {
    final SettingsActivity$$ViewBinder binder;
    final SettingsActivity activity;

    NotificationsCheckBoxClickListener(SettingsActivity$$ViewBinder binder, SettingsActivity activity) {
      this.binder = binder;
      this.activity = activity;
    }

    /**
     * The view here is flingNotificationsCheckBox, the view this listener was set on in bind.
     */
    @Override public void doClick(View view) {
      activity.changeNotificationsSettings(view);
    }
  }

  /**
   * Forwards to changePasswordButtonOnClick; the button is enabled only while canSubmitPassword is
   * true.
   */
  private static class ChangePasswordButtonClickListener extends DebouncingOnClickListener {
    final SettingsActivity$$ViewBinder binder;
    final SettingsActivity activity;

    ChangePasswordButtonClickListener(SettingsActivity$$ViewBinder binder, SettingsActivity activity) {
      this.binder = binder;
      this.activity = activity;
    }

    /**
     * Runs only while the debouncing gate is open; the handler receives no arguments.
     */
    @Override public void doClick(View view) {
      activity.changePasswordButtonOnClick();
    }
  }

  /**
   * Forwards clicks on the feedback button to sendFeedbackOnClick, which opens an email chooser.
   */
  private static class SendFeedbackClickListener extends DebouncingOnClickListener {
    /**
     * Holds the activity to call; the feedback button itself is never stored as a field.
     */
    final SettingsActivity$$ViewBinder binder;
    final SettingsActivity activity;

    SendFeedbackClickListener(SettingsActivity$$ViewBinder binder, SettingsActivity activity) {
      this.binder = binder;
      this.activity = activity;
    }

    /**
     * Like the other forwarders, it ignores the view and calls one no-argument method on the
     * activity.
     */
    @Override public void doClick(View view) {
      activity.sendFeedbackOnClick();
    }
  }

  /**
   * Forwards clicks on the sign-out button to signOutOnClick, which asks for confirmation first.
   */
  private static class SignOutClickListener extends DebouncingOnClickListener {
    final SettingsActivity$$ViewBinder binder;
    final SettingsActivity activity;

    SignOutClickListener(SettingsActivity$$ViewBinder binder, SettingsActivity activity) {
      this.binder = binder;
      this.activity = activity;
    }

    /**
     * Calls signOutOnClick on the activity captured at bind, even if unbind has run since.
     */
    @Override public void doClick(View view) {
      activity.signOutOnClick();
    }
  }

  /**
   * Forwards clicks on the change-password text to onChangePasswordClick, which slides the panel.
   */
  private static class ChangePasswordTextClickListener extends DebouncingOnClickListener {
    final SettingsActivity$$ViewBinder binder;
    final SettingsActivity activity;

    ChangePasswordTextClickListener(SettingsActivity$$ViewBinder binder, SettingsActivity activity) {
      this.binder = binder;
      this.activity = activity;
    }

    /**
     * changePasswordTextView has no field, so this listener is the only link from that view to the
     * activity.
     */
    @Override public void doClick(View view) {
      activity.onChangePasswordClick();
    }
  }
}
