/*
 * Fills MainActivity's pager and root fields from the views of source by id and clears them again
 * on unbind; bind must run after the layout is set, since both views are required.
 */
package com.elrovex.fling.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
  }

  @Override public void unbind(T target) {
    target.mPager = null;
    target.root = null;
  }
}
