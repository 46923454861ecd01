package com.elrovex.fling.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the feedback button to sendFeedbackOnClick, which opens an email chooser.
 */
class SettingsActivity$$ViewInjector$5 extends DebouncingOnClickListener {
  final SettingsActivity$$ViewBinder this$0;
  final SettingsActivity val$target;

  SettingsActivity$$ViewInjector$5(SettingsActivity$$ViewBinder this$0, SettingsActivity activity) {
    this.this$0 = this$0;
    val$target = activity;
  }

  @Override public void doClick(View view) {
    val$target.sendFeedbackOnClick();
  }
}
