package com.elrovex.fling.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards to changePasswordButtonOnClick; the button is enabled only while canSubmitPassword is
 * true.
 */
class SettingsActivity$$ViewInjector$4 extends DebouncingOnClickListener {
  final SettingsActivity$$ViewBinder this$0;
  final SettingsActivity val$target;

  SettingsActivity$$ViewInjector$4(SettingsActivity$$ViewBinder this$0, SettingsActivity activity) {
    this.this$0 = this$0;
    val$target = activity;
  }

  @Override public void doClick(View view) {
    val$target.changePasswordButtonOnClick();
  }
}
