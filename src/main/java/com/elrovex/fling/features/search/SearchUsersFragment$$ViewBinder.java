/*
 * Wires SearchUsersFragment to its layout when ButterKnife.bind runs in onCreateView. The search
 * field is looked up and stored on the fragment, and the search button and back arrow get
 * debounced listeners that call back into it. unbind clears only the stored field and leaves the
 * listeners on the views.
 */
package com.elrovex.fling.features.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Binds the search field and the two clicks of SearchUsersFragment. findRequiredView throws if
 * an id is missing from the layout.
 */
public class SearchUsersFragment$$ViewBinder<T extends SearchUsersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_users_input, "field 'searchInput'");
    target.searchInput = finder.castView(view, R.id.search_users_input, "field 'searchInput'");
    // The listener holds the fragment, not the view, so searchClick reads searchInput as it is at
    // click time.
    view = finder.findRequiredView(source, R.id.search_users_search_btn, "method 'searchClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.searchClick();
      }
    });
    view = finder.findRequiredView(source, R.id.search_users_back, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  /**
   * After this, searchInput is null until the next bind.
   */
  @Override public void unbind(T target) {
    target.searchInput = null;
  }
}
