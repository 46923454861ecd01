/*
 * A horizontal layout that inflates its own four tab icons, highlights the icon of the selected
 * page and shows or hides a dot on each icon. Every constructor runs init. init inflates the
 * layout into this bar, binds the fields, builds a five-slot array indexed by page position with
 * slot 2 left empty, and clears all dots. onPageSelected marks the icon for a page position as
 * active and clears its dot, except on the profile icon. showDot switches a single dot on or off
 * by DOT_ constant, and those constants match the array slots.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class TabBar extends LinearLayout {

    @Bind(R.id.activity_home_iv_nav_feed) ImageViewWithYellowDot feed;
    @Bind(R.id.activity_home_iv_nav_hashtag) ImageViewWithYellowDot hashtag;
    @Bind(R.id.activity_home_iv_nav_notifications) ImageViewWithYellowDot notifications;
    @Bind(R.id.activity_home_iv_nav_profile) ImageViewWithYellowDot profile;

    /**
     * Indexed by page position. Slot 2 is null, so page 2 has no icon here.
     */
    ImageViewWithYellowDot[] views;

    public static final int DOT_FEEDS = 0;
    public static final int DOT_TRENDING_HASHTAGS = 1;
    /**
     * The value 3 skips 2 so that each DOT_ constant equals the icon's slot in views.
     */
    public static final int DOT_NOTIFICATIONS = 3;
    public static final int DOT_PROFILE = 4;

    public TabBar(Context context) {
        super(context);
        init();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's children become children of this bar. They must
        // exist before bind, which searches this view.
        LayoutInflater.from(getContext()).inflate(R.layout.tab_bar_layout, this, true);
        ButterKnife.bind(this);
        // The order must match the page positions and the DOT_ values, with the empty slot at 2.
        views = new ImageViewWithYellowDot[]{feed, hashtag, null, notifications, profile};
        feed.setDrawDot(false);
        hashtag.setDrawDot(false);
        notifications.setDrawDot(false);
        profile.setDrawDot(false);
    }

    /**
     * Visits all five slots. Position 3 activates notifications, clears its dot and deactivates
     * the rest. Position 4 activates profile but keeps its dot. Position 2, or any value outside 0
     * to 4, leaves every icon inactive.
     */
    public void onPageSelected(int position) {
        for (int i = 0; i < 5; i++) {
            if (i == position && views[i] != null) {
                views[i].setActive(true);
                if (i != DOT_PROFILE) views[i].setDrawDot(false);
            } else {
                if (views[i] != null) views[i].setActive(false);
            }
        }
    }

    /**
     * Any value other than the four constants, such as 2, changes nothing.
     */
    public void showDot(int dot, boolean show) {
        switch (dot) {
            case DOT_FEEDS:
                feed.setDrawDot(show);
                break;
            case DOT_TRENDING_HASHTAGS:
                hashtag.setDrawDot(show);
                break;
            case DOT_NOTIFICATIONS:
                notifications.setDrawDot(show);
                break;
            case DOT_PROFILE:
                profile.setDrawDot(show);
                break;
        }
    }

}
