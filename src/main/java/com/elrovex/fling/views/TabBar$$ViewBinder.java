/*
 * Binds TabBar's four navigation icon fields to the views carrying their resource ids, and clears
 * them again on unbind.
 */
package com.elrovex.fling.views;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class TabBar$$ViewBinder<T extends TabBar> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source and then cast into its field. findRequiredView fails if the id
   * is absent, and the quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_feed, "field 'feed'");
    target.feed = finder.castView(view, R.id.activity_home_iv_nav_feed, "field 'feed'");
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_hashtag, "field 'hashtag'");
    target.hashtag = finder.castView(view, R.id.activity_home_iv_nav_hashtag, "field 'hashtag'");
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_notifications, "field 'notifications'");
    target.notifications = finder.castView(view, R.id.activity_home_iv_nav_notifications, "field 'notifications'");
    view = finder.findRequiredView(source, R.id.activity_home_iv_nav_profile, "field 'profile'");
    target.profile = finder.castView(view, R.id.activity_home_iv_nav_profile, "field 'profile'");
  }

  /**
   * Nulls the four fields so the TabBar no longer holds references to the bound views.
   */
  @Override public void unbind(T target) {
    target.feed = null;
    target.hashtag = null;
    target.notifications = null;
    target.profile = null;
  }
}
