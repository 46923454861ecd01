/*
 * Looks up the four views of the notifications screen by id in the given source and stores them in
 * the fragment's fields, casting three of them to their declared types; unbind clears the same
 * fields. findRequiredView throws when an id is missing, and the quoted field name goes into that
 * error message.
 */
package com.elrovex.fling.features.notifications;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class NotificationsFragment$$ViewBinder<T extends NotificationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notifications_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.notifications_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar_name, "field 'toolbarName'");
    target.toolbarName = finder.castView(view, R.id.toolbar_name, "field 'toolbarName'");
    view = finder.findRequiredView(source, R.id.notifications_pull_to_refresh, "field 'pullToRefreshContainer'");
    target.pullToRefreshContainer = finder.castView(view, R.id.notifications_pull_to_refresh, "field 'pullToRefreshContainer'");
    view = finder.findRequiredView(source, R.id.notifications_empty_view, "field 'notificationsEmptyView'");
    // No cast here because the field is declared as a plain View.
    target.notificationsEmptyView = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.toolbarName = null;
    target.pullToRefreshContainer = null;
    target.notificationsEmptyView = null;
  }
}
