/*
 * Binds the username dialog's eight views. bind looks up each required id in the source, casts it
 * to the type of the dialog's field and stores it there, and unbind sets every field back to null.
 * No listeners are attached here; the dialog adds its own after binding, so bind has to run before
 * the dialog reads any of these fields.
 */
package com.elrovex.fling.features.authentication;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class UsernameDialog$$ViewBinder<T extends com.elrovex.fling.features.authentication.UsernameDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so every id
    // here must exist in the layout the dialog inflates.
    view = finder.findRequiredView(source, R.id.dialog_username_iv_confirmation_tick, "field 'confirmationTick'");
    target.confirmationTick = finder.castView(view, R.id.dialog_username_iv_confirmation_tick, "field 'confirmationTick'");
    view = finder.findRequiredView(source, R.id.dialog_username_tv_title, "field 'dialogTitle'");
    target.dialogTitle = finder.castView(view, R.id.dialog_username_tv_title, "field 'dialogTitle'");
    view = finder.findRequiredView(source, R.id.dialog_username_tv_subtitle, "field 'dialogSubtitle'");
    target.dialogSubtitle = finder.castView(view, R.id.dialog_username_tv_subtitle, "field 'dialogSubtitle'");
    view = finder.findRequiredView(source, R.id.dialog_username_tv_success_username, "field 'successUsername'");
    target.successUsername = finder.castView(view, R.id.dialog_username_tv_success_username, "field 'successUsername'");
    view = finder.findRequiredView(source, R.id.dialog_username_et_username_field, "field 'username'");
    target.username = finder.castView(view, R.id.dialog_username_et_username_field, "field 'username'");
    view = finder.findRequiredView(source, R.id.dialog_username_tv_helper_text, "field 'usernameHelperText'");
    target.usernameHelperText = finder.castView(view, R.id.dialog_username_tv_helper_text, "field 'usernameHelperText'");
    view = finder.findRequiredView(source, R.id.dialog_username_iv_warning_icon, "field 'warningIcon'");
    target.warningIcon = finder.castView(view, R.id.dialog_username_iv_warning_icon, "field 'warningIcon'");
    view = finder.findRequiredView(source, R.id.dialog_username_tv_continue, "field 'continueButton'");
    target.continueButton = finder.castView(view, R.id.dialog_username_tv_continue, "field 'continueButton'");
  }

  /**
   * Any later read of these fields gets null, so unbind must come after the last use of the views.
   */
  @Override public void unbind(T target) {
    target.confirmationTick = null;
    target.dialogTitle = null;
    target.dialogSubtitle = null;
    target.successUsername = null;
    target.username = null;
    target.usernameHelperText = null;
    target.warningIcon = null;
    target.continueButton = null;
  }
}
