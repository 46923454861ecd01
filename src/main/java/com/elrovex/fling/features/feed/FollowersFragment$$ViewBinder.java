/*
 * Wires FollowersFragment's toolbar, list and loading views from its inflated layout and sends
 * taps on the back button to closeFollowers; unbind clears the stored references but leaves the
 * click listener on the button.
 */
package com.elrovex.fling.features.feed;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class FollowersFragment$$ViewBinder<T extends FollowersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // The description names both the field and the method because this one view serves both, so a
    // missing toolbar_back is reported for either.
    view = finder.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'closeFollowers'");
    target.toolbarBack = finder.castView(view, R.id.toolbar_back, "field 'toolbarBack'");
    // DebouncingOnClickListener ignores a further click until the main thread has moved past the
    // first, so a quick double tap calls closeFollowers once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeFollowers();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_followers_lv_users, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_followers_lv_users, "field 'listView'");
    // progressBar holds the container around the spinner, while loading, on the next lookup, holds
    // the spinning image itself.
    view = finder.findRequiredView(source, R.id.fling_progress_bar_container, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.fling_progress_bar_container, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.fling_progress_bar, "field 'loading'");
    target.loading = finder.castView(view, R.id.fling_progress_bar, "field 'loading'");
    view = finder.findRequiredView(source, R.id.fragment_followers_pull_container, "field 'pullToRefreshContainer'");
    target.pullToRefreshContainer = finder.castView(view, R.id.fragment_followers_pull_container, "field 'pullToRefreshContainer'");
  }

  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.toolbarBack = null;
    target.listView = null;
    target.progressBar = null;
    target.loading = null;
    target.pullToRefreshContainer = null;
  }
}
