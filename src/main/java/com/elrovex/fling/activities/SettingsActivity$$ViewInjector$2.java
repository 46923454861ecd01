package com.elrovex.fling.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the date-of-birth field to dobEditTextOnClick, which opens the date picker.
 */
class SettingsActivity$$ViewInjector$2 extends DebouncingOnClickListener {
  final SettingsActivity$$ViewBinder this$0;
  final SettingsActivity val$target;

  SettingsActivity$$ViewInjector$2(SettingsActivity$$ViewBinder this$0, SettingsActivity activity) {
    this.this$0 = this$0;
    val$target = activity;
  }

  @Override public void doClick(View view) {
    val$target.dobEditTextOnClick();
  }
}
