/*
 * ButterKnife binder for SuspendDialog. bind looks up the three countdown TextViews by id and
 * stores them in the dialog's fields, then attaches a click listener to the guidelines view that
 * calls guidelinesClick. unbind clears the three fields.
 */
package com.elrovex.fling.utils;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class SuspendDialog$$ViewBinder<T extends SuspendDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup throws if the id is missing from the inflated layout, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.dialog_suspend_hours, "field 'hours'");
    target.hours = finder.castView(view, R.id.dialog_suspend_hours, "field 'hours'");
    view = finder.findRequiredView(source, R.id.dialog_suspend_minutes, "field 'minutes'");
    target.minutes = finder.castView(view, R.id.dialog_suspend_minutes, "field 'minutes'");
    view = finder.findRequiredView(source, R.id.dialog_suspend_seconds, "field 'seconds'");
    target.seconds = finder.castView(view, R.id.dialog_suspend_seconds, "field 'seconds'");
    view = finder.findRequiredView(source, R.id.dialog_suspend_guidelines, "method 'guidelinesClick'");
    // DebouncingOnClickListener ignores rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.guidelinesClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener stays attached to the guidelines
   * view.
   */
  @Override public void unbind(T target) {
    target.hours = null;
    target.minutes = null;
    target.seconds = null;
  }
}
