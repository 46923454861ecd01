/*
 * Connects a NewVersionDialogFragment to the view it inflates. bind finds the title, subtitle and
 * button views by id in the given source and assigns them to the fragment's fields, and it fails
 * if any id is missing. unbind sets the three fields back to null, so the fragment no longer holds
 * those views.
 */
package com.elrovex.fling.features.misc;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.elrovex.fling.R;

public class NewVersionDialogFragment$$ViewBinder<T extends com.elrovex.fling.features.misc.NewVersionDialogFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_dialog_title, "field 'dialogTitle'");
    target.dialogTitle = finder.castView(view, R.id.new_dialog_title, "field 'dialogTitle'");
    view = finder.findRequiredView(source, R.id.new_dialog_subtitle, "field 'dialogSubtitle'");
    target.dialogSubtitle = finder.castView(view, R.id.new_dialog_subtitle, "field 'dialogSubtitle'");
    view = finder.findRequiredView(source, R.id.new_dialog_button, "field 'button'");
    target.button = finder.castView(view, R.id.new_dialog_button, "field 'button'");
  }

  @Override public void unbind(T target) {
    target.dialogTitle = null;
    target.dialogSubtitle = null;
    target.button = null;
  }
}
