/*
 * Binds FlingsVerticalViewPagerFragment's pager, up and down indicators, button layout, receiver
 * label and exit button by id with ButterKnife. The exit button's clicks go to onExitButtonClick
 * through a debounced listener. Its unbind sets the six fields bind filled back to null, so the
 * fragment must not use them between unbind and the next bind.
 */
package com.elrovex.fling.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class FlingsVerticalViewPagerFragment$$ViewBinder<T extends FlingsVerticalViewPagerFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T fragment, Object source)
  {
    // Each line finds the view by id, failing with the quoted field name if the layout lacks it,
    // then casts it to the field's type.
    fragment.mPager = finder.castView(finder.findRequiredView(source, R.id.FlingPager, "field 'mPager'"), R.id.FlingPager, "field 'mPager'");
    fragment.upShown = finder.castView(finder.findRequiredView(source, R.id.viewpager_indicator_up_shown, "field 'upShown'"), R.id.viewpager_indicator_up_shown, "field 'upShown'");
    fragment.downShown = finder.castView(finder.findRequiredView(source, R.id.viewpager_indicator_down_shown, "field 'downShown'"), R.id.viewpager_indicator_down_shown, "field 'downShown'");
    fragment.layoutButtons = finder.castView(finder.findRequiredView(source, R.id.layoutButtons, "field 'layoutButtons'"), R.id.layoutButtons, "field 'layoutButtons'");
    fragment.textViewReceiverLabel = finder.castView(finder.findRequiredView(source, R.id.textViewReceiverLabel, "field 'textViewReceiverLabel'"), R.id.textViewReceiverLabel, "field 'textViewReceiverLabel'");
    // One lookup serves both the field and the click handler, so a missing-view error names both.
    View view = finder.findRequiredView(source, R.id.imageButtonExit, "field 'imageButtonExit' and method 'onExitButtonClick'");
    fragment.imageButtonExit = finder.castView(view, R.id.imageButtonExit, "field 'imageButtonExit'");
    view.setOnClickListener(new ExitButtonClickListener(this, fragment));
  }

  @Override
  public void unbind(T fragment)
  {
    fragment.mPager = null;
    fragment.upShown = null;
    fragment.downShown = null;
    fragment.layoutButtons = null;
    fragment.textViewReceiverLabel = null;
    fragment.imageButtonExit = null;
  }

  /**
   * This click handler keeps the fragment and calls its exit method. Being debounced, it drops a
   * click that follows another too closely.
   */
  private static class ExitButtonClickListener extends DebouncingOnClickListener
  {
    final FlingsVerticalViewPagerFragment$$ViewBinder injector;
    final FlingsVerticalViewPagerFragment fragment;

    ExitButtonClickListener(FlingsVerticalViewPagerFragment$$ViewBinder injector, FlingsVerticalViewPagerFragment fragment)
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
}
