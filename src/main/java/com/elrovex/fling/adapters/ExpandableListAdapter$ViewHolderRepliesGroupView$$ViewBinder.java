/*
 * Gives a group header holder its one view: the id textViewGroupTitle is stored in the field
 * title, and unbind nulls it again.
 */
package com.elrovex.fling.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

/**
 * Binds the title of a conversation group header.
 */
public class ExpandableListAdapter$ViewHolderRepliesGroupView$$ViewBinder<T extends ExpandableListAdapter.ViewHolderRepliesGroupView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names the field title rather than the id.
    view = finder.findRequiredView(source, R.id.textViewGroupTitle, "field 'title'");
    target.title = finder.castView(view, R.id.textViewGroupTitle, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}
