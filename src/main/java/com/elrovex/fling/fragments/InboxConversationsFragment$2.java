package com.elrovex.fling.fragments;

import com.elrovex.fling.db.models.ConversationDbModel;

/**
 * Runs on the UI thread for a new conversation. It adds the conversation to recent, then refreshes
 * the unread flag and the empty state.
 */
class InboxConversationsFragment$2
  implements Runnable
{
  final InboxConversationsFragment fragment;
  final ConversationDbModel model;

  InboxConversationsFragment$2(InboxConversationsFragment fragment, ConversationDbModel model)
  {
    this.fragment = fragment;
    this.model = model;
  }

  @Override
  public void run()
  {
    this.fragment.adapter.addRecent(this.model);
    this.fragment.postUnreadStatus();
    this.fragment.updateEmptyState();
  }
}
