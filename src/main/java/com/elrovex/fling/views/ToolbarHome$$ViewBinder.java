/*
 * Binds ToolbarHome's two text tabs and indicator image, and routes clicks on the tabs to
 * worldClick and followingClick through ButterKnife's debouncing click listener.
 */
package com.elrovex.fling.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class ToolbarHome$$ViewBinder<T extends ToolbarHome> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The listener is set on the view that was found, the same object stored in the field. target
    // is final so the anonymous listener can call it.
    view = finder.findRequiredView(source, R.id.toolbar_home_tv_world, "field 'world' and method 'worldClick'");
    target.world = finder.castView(view, R.id.toolbar_home_tv_world, "field 'world'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.worldClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_home_tv_following, "field 'following' and method 'followingClick'");
    target.following = finder.castView(view, R.id.toolbar_home_tv_following, "field 'following'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.followingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_home_iv_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.toolbar_home_iv_indicator, "field 'indicator'");
  }

  /**
   * Clears the three fields. The click listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.world = null;
    target.following = null;
    target.indicator = null;
  }
}
