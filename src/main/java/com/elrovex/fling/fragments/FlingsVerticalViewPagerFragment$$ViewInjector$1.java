package com.elrovex.fling.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes exit-button clicks to the fragment. The debouncing base drops rapid repeat clicks.
 */
class FlingsVerticalViewPagerFragment$$ViewInjector$1 extends DebouncingOnClickListener
{
  final FlingsVerticalViewPagerFragment$$ViewInjector injector;
  final FlingsVerticalViewPagerFragment fragment;

  FlingsVerticalViewPagerFragment$$ViewInjector$1(FlingsVerticalViewPagerFragment$$ViewInjector injector, FlingsVerticalViewPagerFragment fragment)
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
