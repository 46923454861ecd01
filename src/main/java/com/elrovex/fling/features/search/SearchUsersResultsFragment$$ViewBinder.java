/*
 * Connects the search results fragment to its inflated layout. bind looks up each required view by
 * id and casts it into the matching field on the target. It also gives the back icon a debounced
 * click listener that calls onCancelClick. unbind clears the same five fields, so the fragment
 * keeps no view references after teardown.
 */
package com.elrovex.fling.features.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class SearchUsersResultsFragment$$ViewBinder<T extends SearchUsersResultsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails for any id missing from source, so the layout must contain all five
   * ids. The quoted text names the field or method in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fling_progress_bar, "field 'loading'");
    target.loading = finder.castView(view, R.id.fling_progress_bar, "field 'loading'");
    view = finder.findRequiredView(source, R.id.fling_progress_bar_container, "field 'loadingContainer'");
    target.loadingContainer = finder.castView(view, R.id.fling_progress_bar_container, "field 'loadingContainer'");
    view = finder.findRequiredView(source, R.id.search_lv, "field 'listView'");
    target.listView = finder.castView(view, R.id.search_lv, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar_search_iv_back, "field 'backIcon' and method 'onCancelClick'");
    target.backIcon = finder.castView(view, R.id.toolbar_search_iv_back, "field 'backIcon'");
    // The debouncing listener drops taps that come in quick succession, so one burst of taps runs
    // onCancelClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_search_tv_title, "field 'title'");
    target.title = finder.castView(view, R.id.toolbar_search_tv_title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.loading = null;
    target.loadingContainer = null;
    target.listView = null;
    target.backIcon = null;
    target.title = null;
  }
}
