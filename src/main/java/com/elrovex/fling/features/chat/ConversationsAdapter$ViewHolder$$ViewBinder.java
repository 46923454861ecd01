/*
 * Connects each view field of ConversationsAdapter.ViewHolder to its child view in a conversation
 * row, and clears those fields again. bind looks up all eleven ids through the Finder in the
 * source row and casts the typed fields. unbind sets the same eleven fields back to null.
 */
package com.elrovex.fling.features.chat;

import android.view.View;

import com.elrovex.fling.R;

public class ConversationsAdapter$ViewHolder$$ViewBinder<T extends ConversationsAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * source is the row view handed to ButterKnife.bind by the ViewHolder constructor. Each lookup
   * is required, and its text names the field to report if that id is absent from the row.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_conversations_sidemenu, "field 'sideMenu'");
    target.sideMenu = finder.castView(view, R.id.row_conversations_sidemenu, "field 'sideMenu'");
    view = finder.findRequiredView(source, R.id.conversation_row_delete, "field 'delete'");
    // delete, report and block are declared as plain View, so the found view is assigned without a
    // cast.
    target.delete = view;
    view = finder.findRequiredView(source, R.id.conversation_row_report, "field 'report'");
    target.report = view;
    view = finder.findRequiredView(source, R.id.conversation_row_block, "field 'block'");
    target.block = view;
    view = finder.findRequiredView(source, R.id.feed_row_block_icon, "field 'blockIcon'");
    target.blockIcon = finder.castView(view, R.id.feed_row_block_icon, "field 'blockIcon'");
    view = finder.findRequiredView(source, R.id.feed_row_block_text, "field 'blockText'");
    target.blockText = finder.castView(view, R.id.feed_row_block_text, "field 'blockText'");
    view = finder.findRequiredView(source, R.id.row_conversations_main, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.row_conversations_main, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.row_conversations_thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.row_conversations_thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.row_conversations_time, "field 'time'");
    target.time = finder.castView(view, R.id.row_conversations_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.row_conversations_author, "field 'author'");
    target.author = finder.castView(view, R.id.row_conversations_author, "field 'author'");
    view = finder.findRequiredView(source, R.id.row_conversations_message, "field 'message'");
    target.message = finder.castView(view, R.id.row_conversations_message, "field 'message'");
  }

  /**
   * Drops every reference taken in bind, so the holder no longer keeps the row's child views.
   */
  @Override public void unbind(T target) {
    target.sideMenu = null;
    target.delete = null;
    target.report = null;
    target.block = null;
    target.blockIcon = null;
    target.blockText = null;
    target.mainLayout = null;
    target.thumbnail = null;
    target.time = null;
    target.author = null;
    target.message = null;
  }
}
