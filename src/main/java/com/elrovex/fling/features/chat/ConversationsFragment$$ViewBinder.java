/*
 * Wires a ConversationsFragment to its inflated view. bind finds each required view by id and
 * casts it into the matching fragment field. It also attaches debounced click listeners that call
 * the fragment's menu, edit-cancel and cancel handlers. unbind clears the four view fields so the
 * fragment no longer holds those views. The description strings name the field or method being
 * bound, so a missing view is reported against it.
 */
package com.elrovex.fling.features.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class ConversationsFragment$$ViewBinder<T extends com.elrovex.fling.features.chat.ConversationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.conversations_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.conversations_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.conversations_pull_container, "field 'pullToRefreshContainer'");
    target.pullToRefreshContainer = finder.castView(view, R.id.conversations_pull_container, "field 'pullToRefreshContainer'");
    view = finder.findRequiredView(source, R.id.conversations_empty_listview, "field 'listViewEmpty'");
    target.listViewEmpty = finder.castView(view, R.id.conversations_empty_listview, "field 'listViewEmpty'");
    view = finder.findRequiredView(source, R.id.toolbar_home_edit_mode, "field 'editModeContainer'");
    target.editModeContainer = finder.castView(view, R.id.toolbar_home_edit_mode, "field 'editModeContainer'");
    // The menu view is looked up only to attach its listener and is not stored in a field, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.toolbar_menu, "method 'menuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View view) {
        target.menuClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_home_edit_cancel, "method 'toolbarEditModeCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View view) {
        target.toolbarEditModeCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_cancel, "method 'clickCancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View view) {
        target.clickCancelButton();
      }
    });
  }

  /**
   * Only fields are cleared here; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.pullToRefreshContainer = null;
    target.listViewEmpty = null;
    target.editModeContainer = null;
  }
}
