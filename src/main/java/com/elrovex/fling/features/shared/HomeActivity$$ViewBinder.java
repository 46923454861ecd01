/*
 * Binds HomeActivity's views and click handlers from a finder source and releases them again. bind
 * first lets the BaseActivity binder run, then looks up each required view by id, casts it into
 * the matching HomeActivity field and attaches click listeners to five buttons. Each listener
 * calls the matching navigation method. unbind clears the same fields after the base class has
 * cleared its own, so bind must run before the activity touches any of these fields.
 */
package com.elrovex.fling.features.shared;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;
import com.elrovex.fling.views.CustomViewPager;
import com.elrovex.fling.views.LoadingView;
import com.elrovex.fling.views.TabBar;

/**
 * The generic bound lets one binder serve HomeActivity and any subclass, reusing the BaseActivity
 * binder for inherited fields.
 */
public class HomeActivity$$ViewBinder<T extends com.elrovex.fling.features.shared.HomeActivity> extends com.elrovex.fling.features.shared.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Base fields are bound first, so HomeActivity code that reads inherited views finds them set.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_feed, "field 'navBarFeed' and method 'navigationFeedBtnClick'");
    target.navBarFeed = finder.castView(view, R.id.activity_home_iv_nav_feed, "field 'navBarFeed'");
    // DebouncingOnClickListener drops clicks that arrive in a quick burst, so a double tap does
    // not start two page switches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationFeedBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_hashtag, "field 'navBarChat' and method 'navigationChatBtnClick'");
    target.navBarChat = finder.castView(view, R.id.activity_home_iv_nav_hashtag, "field 'navBarChat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationChatBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_notifications, "field 'navBarNotifications' and method 'navigationNotificationsBtnClick'");
    target.navBarNotifications = finder.castView(view, R.id.activity_home_iv_nav_notifications, "field 'navBarNotifications'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationNotificationsBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_profile, "field 'navBarProfile' and method 'navigationProfileBtnClick'");
    target.navBarProfile = finder.castView(view, R.id.activity_home_iv_nav_profile, "field 'navBarProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigationProfileBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_home_iv_send_fling_btn, "field 'sendFlingBtn' and method 'sendFlingBtnClick'");
    target.sendFlingBtn = finder.castView(view, R.id.activity_home_iv_send_fling_btn, "field 'sendFlingBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendFlingBtnClick();
      }
    });
    // The remaining views only get fields and have no click handlers.
    view = finder.findRequiredView(source, R.id.activity_home_ll_navigation_toolbar, "field 'navigationToolbar'");
    target.navigationToolbar = finder.castView(view, R.id.activity_home_ll_navigation_toolbar, "field 'navigationToolbar'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_fullscreen_coachmark, "field 'fullscreenCoachmark'");
    target.fullscreenCoachmark = finder.castView(view, R.id.fragment_trending_hashtags_rl_fullscreen_coachmark, "field 'fullscreenCoachmark'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.activity_home_fragment_container, "field 'container'");
    target.container = finder.castView(view, R.id.activity_home_fragment_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.home_white_bckg_helper, "field 'whiteHelper'");
    // whiteHelper is a plain View, so no cast is needed.
    target.whiteHelper = view;
  }

  @Override public void unbind(T target) {
    // The base class clears its own fields before this binder clears HomeActivity's.
    super.unbind(target);

    // Nulling each field stops the activity from keeping views alive after unbinding. Any later
    // access then sees null.
    target.navBarFeed = null;
    target.navBarChat = null;
    target.navBarNotifications = null;
    target.navBarProfile = null;
    target.sendFlingBtn = null;
    target.navigationToolbar = null;
    target.fullscreenCoachmark = null;
    target.loadingView = null;
    target.mViewPager = null;
    target.container = null;
    target.whiteHelper = null;
  }
}
