package com.elrovex.fling.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards action bar back button clicks to onActionBarBackClicked; the debouncing base drops
 * rapid repeat clicks.
 */
class SettingsActivity$$ViewInjector$1 extends DebouncingOnClickListener {
  final SettingsActivity$$ViewBinder this$0;
  final SettingsActivity val$target;

  SettingsActivity$$ViewInjector$1(SettingsActivity$$ViewBinder this$0, SettingsActivity activity) {
    this.this$0 = this$0;
    val$target = activity;
  }

  @Override public void doClick(View view) {
    val$target.onActionBarBackClicked();
  }
}
