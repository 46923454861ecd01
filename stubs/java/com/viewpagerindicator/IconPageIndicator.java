/*
 * Replacement for ViewPagerIndicator (com.viewpagerindicator), served only as sources that do
 * not build here.
 * A horizontal row of icons, one per page of a ViewPager whose adapter is an IconPagerAdapter.
 * The icon of the current page is selected and scrolled into view; tapping an icon shows its
 * page. The row is rebuilt when the adapter's data changes.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends HorizontalScrollView {

    private final LinearLayout iconsLayout;
    private ViewPager viewPager;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildIcons();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectIcon(position);
        }
    };

    /**
     * Only the layout-inflation constructor exists here, while the library also offers
     * IconPageIndicator(Context).
     */
    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(iconsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.getAdapter().unregisterDataSetObserver(dataSetObserver);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // In the library, the icon row changes only when notifyDataSetChanged() is called. Here
        // the row is rebuilt on every adapter change, and the page listener is added alongside any
        // existing ones rather than replacing the pager's listener.
        viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        rebuildIcons();
    }

    private void rebuildIcons() {
        iconsLayout.removeAllViews();
        IconPagerAdapter iconAdapter = (IconPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            final int index = i;
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconAdapter.getIconResId(i));
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            iconsLayout.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        selectIcon(viewPager.getCurrentItem());
    }

    private void selectIcon(int position) {
        for (int i = 0; i < iconsLayout.getChildCount(); i++) {
            final View icon = iconsLayout.getChildAt(i);
            icon.setSelected(i == position);
            if (i == position) {
                // Centres the selected icon once the row has been laid out.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }
}
