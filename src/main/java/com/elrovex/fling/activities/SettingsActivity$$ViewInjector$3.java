package com.elrovex.fling.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Passes the clicked view on, so changeNotificationsSettings can read the checkbox's checked
 * state.
 */
class SettingsActivity$$ViewInjector$3 extends DebouncingOnClickListener {
  final SettingsActivity$$ViewBinder this$0;
  final SettingsActivity val$target;

  SettingsActivity$$ViewInjector$3(SettingsActivity$$ViewBinder this$0, SettingsActivity activity) {
    this.this$0 = this$0;
    val$target = activity;
  }

  @Override public void doClick(View view) {
    val$target.changeNotificationsSettings(view);
  }
}
