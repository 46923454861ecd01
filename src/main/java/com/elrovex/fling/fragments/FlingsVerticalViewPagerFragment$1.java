package com.elrovex.fling.fragments;

import android.support.v4.view.ViewPager;

class FlingsVerticalViewPagerFragment$1
  implements ViewPager.OnPageChangeListener
{
  final FlingsVerticalViewPagerFragment fragment;

  FlingsVerticalViewPagerFragment$1(FlingsVerticalViewPagerFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Offset 0 means the pager rests on a page, and updateIndicators handles that case.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    if (positionOffset != 0.0F)
    {
      // Scale never drops below 0.67. For example, offset 0.2 gives up 0.8 and down 0.67.
      float upScale = Math.max(0.67F, 1.0F - positionOffset);
      float downScale = Math.max(0.67F, positionOffset);
      // Fade out
      this.fragment.upShown.setAlpha((1.0F - positionOffset - 0.3F) / 0.7F);
      this.fragment.upShown.setScaleX(upScale);
      this.fragment.upShown.setScaleY(upScale);
      // Alpha is 0 at offset 0.3 and 1 at offset 1, so offset 0.65 gives 0.5. The up indicator
      // mirrors this using 1 - offset.
      this.fragment.downShown.setAlpha((positionOffset - 0.3F) / 0.7F);
      this.fragment.downShown.setScaleX(downScale);
      this.fragment.downShown.setScaleY(downScale);
    }
  }

  @Override
  public void onPageSelected(int position)
  {
    this.fragment.updateIndicators(position);
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }
}
