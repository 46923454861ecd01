package com.elrovex.fling.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes exit-button clicks to the fragment. The debouncing base drops rapid repeat clicks.
 */
class FlingsVerticalViewPagerFragment$$ViewBinder$1 extends DebouncingOnClickListener
{
  final FlingsVerticalViewPagerFragment$$ViewBinder injector;
  final FlingsVerticalViewPagerFragment fragment;

  FlingsVerticalViewPagerFragment$$ViewBinder$1(FlingsVerticalViewPagerFragment$$ViewBinder injector, FlingsVerticalViewPagerFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view)
  {
    this.fragment.onExitButtonClick();
  }
}
