/*
 * Looks up the dialog layout's title, message and button by id and stores them in
 * CustomPrettyDialog's fields; each lookup is required, so a layout without one throws during
 * bind. unbind drops the three references.
 */
package com.elrovex.fling.features.misc;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.elrovex.fling.R;

/**
 * Binds title, message and button by id. Click handling is set up in onCreateDialog, not here.
 */
public class CustomPrettyDialog$$ViewBinder<T extends com.elrovex.fling.features.misc.CustomPrettyDialog> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pretty_dialog_title, "field 'dialogTitle'");
    target.dialogTitle = finder.castView(view, R.id.pretty_dialog_title, "field 'dialogTitle'");
    view = finder.findRequiredView(source, R.id.pretty_dialog_message, "field 'dialogMessage'");
    target.dialogMessage = finder.castView(view, R.id.pretty_dialog_message, "field 'dialogMessage'");
    view = finder.findRequiredView(source, R.id.pretty_dialog_button, "field 'button'");
    target.button = finder.castView(view, R.id.pretty_dialog_button, "field 'button'");
  }

  /**
   * After this runs the fields stay null until the next bind, so code touching them in between
   * would get null.
   */
  @Override public void unbind(T target) {
    target.dialogTitle = null;
    target.dialogMessage = null;
    target.button = null;
  }
}
