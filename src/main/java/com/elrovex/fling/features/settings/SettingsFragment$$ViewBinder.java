/*
 * Binds SettingsFragment's view fields and click handlers to views found by resource id, and
 * clears those fields again. bind looks each id up through the Finder as a required view, so a
 * missing view fails with the quoted description. It casts the view into the matching field, and
 * for click targets it installs a DebouncingOnClickListener that forwards to the fragment method
 * of the same name. unbind nulls the seven fields but leaves the click listeners on the views.
 */
package com.elrovex.fling.features.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * T may be SettingsFragment or a subclass, and the fields are package-private in SettingsFragment,
 * so they can be assigned directly from here.
 */
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each findRequiredView overwrites it before it is
    // cast or given a listener.
    View view;
    view = finder.findRequiredView(source, R.id.settings_reach_seekbar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.settings_reach_seekbar, "field 'seekBar'");
    // The description names both a field and a method because this single view feeds the nameLabel
    // field and the nameClick handler, and it is used in the lookup error.
    view = finder.findRequiredView(source, R.id.settings_field_name, "field 'nameLabel' and method 'nameClick'");
    target.nameLabel = finder.castView(view, R.id.settings_field_name, "field 'nameLabel'");
    // ButterKnife's debouncing listener stops a rapid burst of taps from reaching nameClick more
    // than once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // target is final so the anonymous listener can capture it, and the call happens later
          // on a click, not during bind.
          target.nameClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_field_email, "field 'emailLabel' and method 'emailClick'");
    target.emailLabel = finder.castView(view, R.id.settings_field_email, "field 'emailLabel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.emailClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_field_birthday, "field 'birthdayLabel' and method 'birthdayClick'");
    target.birthdayLabel = finder.castView(view, R.id.settings_field_birthday, "field 'birthdayLabel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.birthdayClick();
        }
      });
    // The two switches and the version label are bound as fields only, with no click handlers; the
    // fragment attaches its own change listeners.
    view = finder.findRequiredView(source, R.id.settings_reactions_switch, "field 'reactionsSwitch'");
    target.reactionsSwitch = finder.castView(view, R.id.settings_reactions_switch, "field 'reactionsSwitch'");
    view = finder.findRequiredView(source, R.id.settings_auto_save_switch, "field 'autoSaveSwitch'");
    target.autoSaveSwitch = finder.castView(view, R.id.settings_auto_save_switch, "field 'autoSaveSwitch'");
    view = finder.findRequiredView(source, R.id.settings_version_no, "field 'versionNo'");
    target.versionNo = finder.castView(view, R.id.settings_version_no, "field 'versionNo'");
    // These views are looked up only to attach a click handler, so they get no field and unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.settings_field_password, "method 'passwordClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.passwordClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_field_support, "method 'supportClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.supportClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_field_feedback, "method 'feedbackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.feedbackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_field_guidelines, "method 'guidelinesClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.guidelinesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_field_terms, "method 'termsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.termsClick();
        }
      });
    // The log-out button forwards to logOutClick, which keeps its own flag against a second dialog
    // on top of this debouncing.
    view = finder.findRequiredView(source, R.id.settings_log_out_btn, "method 'logOutClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.logOutClick();
        }
      });
    // The toolbar cancel view is looked up from the same source as the settings fields, so the
    // bound layout must contain it.
    view = finder.findRequiredView(source, R.id.toolbar_settings_cancel, "method 'cancelClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.cancelClick();
        }
      });
  }

  /**
   * Clearing the fields drops the fragment's references to the views, while the listeners set in
   * bind stay attached to those views.
   */
  @Override
  public void unbind(T target) {
    target.seekBar = null;
    target.nameLabel = null;
    target.emailLabel = null;
    target.birthdayLabel = null;
    target.reactionsSwitch = null;
    target.autoSaveSwitch = null;
    target.versionNo = null;
  }
}
