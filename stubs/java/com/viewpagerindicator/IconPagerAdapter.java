/*
 * Replacement for ViewPagerIndicator (com.viewpagerindicator), served only as sources that do
 * not build here.
 * Implemented by a ViewPager's adapter to give IconPageIndicator the icon of each page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

    /** Drawable resource id of the icon shown for the page at index. */
    int getIconResId(int index);

    int getCount();
}
