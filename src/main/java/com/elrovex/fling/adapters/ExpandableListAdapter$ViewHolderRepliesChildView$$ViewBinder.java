/*
 * Fills a conversation row holder with eight views from the row: for each id, findRequiredView
 * locates it in the source and castView converts it to the field's declared type before the field
 * is set. No click listeners are attached; bind only stores views. unbind nulls the same eight
 * fields, so bind must run before the holder's fields are used.
 */
package com.elrovex.fling.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

/**
 * Binds the views of a conversation row. findRequiredView throws when an id is missing from the
 * row layout.
 */
public class ExpandableListAdapter$ViewHolderRepliesChildView$$ViewBinder<T extends ExpandableListAdapter.ViewHolderRepliesChildView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view handed in with the holder; a failure at any lookup leaves that field
   * and every later one unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // The id checkBoxFavouritesStar differs from the field name checkableImageViewFavouritesStar;
    // the description uses the field name, so an error here names the field.
    view = finder.findRequiredView(source, R.id.checkBoxFavouritesStar, "field 'checkableImageViewFavouritesStar'");
    target.checkableImageViewFavouritesStar = finder.castView(view, R.id.checkBoxFavouritesStar, "field 'checkableImageViewFavouritesStar'");
    view = finder.findRequiredView(source, R.id.front, "field 'front'");
    target.front = finder.castView(view, R.id.front, "field 'front'");
    view = finder.findRequiredView(source, R.id.textViewDelete, "field 'textViewDelete'");
    target.textViewDelete = finder.castView(view, R.id.textViewDelete, "field 'textViewDelete'");
    view = finder.findRequiredView(source, R.id.textViewLastMessage, "field 'textViewLastMessage'");
    target.textViewLastMessage = finder.castView(view, R.id.textViewLastMessage, "field 'textViewLastMessage'");
    view = finder.findRequiredView(source, R.id.textViewMessageTime, "field 'textViewMessageTime'");
    target.textViewMessageTime = finder.castView(view, R.id.textViewMessageTime, "field 'textViewMessageTime'");
    view = finder.findRequiredView(source, R.id.textViewSenderName, "field 'textViewSenderName'");
    target.textViewSenderName = finder.castView(view, R.id.textViewSenderName, "field 'textViewSenderName'");
    view = finder.findRequiredView(source, R.id.undo, "field 'undo'");
    target.undo = finder.castView(view, R.id.undo, "field 'undo'");
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.checkableImageViewFavouritesStar = null;
    target.front = null;
    target.textViewDelete = null;
    target.textViewLastMessage = null;
    target.textViewMessageTime = null;
    target.textViewSenderName = null;
    target.undo = null;
  }
}
