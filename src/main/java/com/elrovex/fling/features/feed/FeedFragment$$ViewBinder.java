/*
 * Connects a feed fragment to its inflated layout. bind looks up each required view by resource
 * id, casts it into the matching field of the target, and gives four of the views click listeners
 * that call target methods. unbind clears the same fields. bind must run before the fragment reads
 * any of these fields, and unbind ends their use.
 */
package com.elrovex.fling.features.feed;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class FeedFragment$$ViewBinder<T extends FeedFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call names the field or method it serves, so a view missing from the
   * layout is reported with that name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view is reused for every lookup; each cast and listener applies to the view
    // found just before it.
    view = finder.findRequiredView(source, R.id.toolbar_home, "field 'toolbarHome'");
    target.toolbarHome = finder.castView(view, R.id.toolbar_home, "field 'toolbarHome'");
    view = finder.findRequiredView(source, R.id.feed_main_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.feed_main_layout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_home_iv_menu, "field 'menu' and method 'menuOnClick'");
    target.menu = finder.castView(view, R.id.toolbar_home_iv_menu, "field 'menu'");
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession, so a
    // double tap on the menu icon toggles edit mode only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menuOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.feed_pullDownListView, "field 'pullToRefreshContainer'");
    target.pullToRefreshContainer = finder.castView(view, R.id.feed_pullDownListView, "field 'pullToRefreshContainer'");
    view = finder.findRequiredView(source, R.id.world_new, "field 'worldNewIndicator'");
    target.worldNewIndicator = finder.castView(view, R.id.world_new, "field 'worldNewIndicator'");
    view = finder.findRequiredView(source, R.id.following_new, "field 'followingNewIndicator'");
    target.followingNewIndicator = finder.castView(view, R.id.following_new, "field 'followingNewIndicator'");
    view = finder.findRequiredView(source, R.id.indicator_more_flings, "field 'indicatorMoreFlings' and method 'moreFlingsIndicatorClick'");
    target.indicatorMoreFlings = finder.castView(view, R.id.indicator_more_flings, "field 'indicatorMoreFlings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreFlingsIndicatorClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_home_edit_mode, "field 'editModeContainer'");
    target.editModeContainer = finder.castView(view, R.id.toolbar_home_edit_mode, "field 'editModeContainer'");
    view = finder.findRequiredView(source, R.id.toolbar_home_edit_cancel, "field 'editModeCancel' and method 'toolbarEditModeCancelClick'");
    target.editModeCancel = finder.castView(view, R.id.toolbar_home_edit_cancel, "field 'editModeCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toolbarEditModeCancelClick();
      }
    });
    // The search icon is only looked up to attach a click handler and is stored in no field, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.toolbar_home_iv_search, "method 'searchUsersClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.searchUsersClicked();
      }
    });
  }

  /**
   * Clears the ten fields that bind assigned. Click listeners stay on the views, so the fragment
   * must not rely on unbind to stop click callbacks.
   */
  @Override public void unbind(T target) {
    target.toolbarHome = null;
    target.mainLayout = null;
    target.menu = null;
    target.listView = null;
    target.pullToRefreshContainer = null;
    target.worldNewIndicator = null;
    target.followingNewIndicator = null;
    target.indicatorMoreFlings = null;
    target.editModeContainer = null;
    target.editModeCancel = null;
  }
}
