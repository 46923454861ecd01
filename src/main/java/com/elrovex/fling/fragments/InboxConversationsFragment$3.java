package com.elrovex.fling.fragments;

import com.elrovex.fling.db.models.ConversationDbModel;

/**
 * Runs on the UI thread for a removal callback. It calls updateConversation and refreshes the
 * unread flag, but leaves the empty state unchanged.
 */
class InboxConversationsFragment$3
  implements Runnable
{
  final InboxConversationsFragment fragment;
  final ConversationDbModel model;

  InboxConversationsFragment$3(InboxConversationsFragment fragment, ConversationDbModel model)
  {
    this.fragment = fragment;
    this.model = model;
  }

  @Override
  public void run()
  {
    this.fragment.adapter.updateConversation(this.model);
    this.fragment.postUnreadStatus();
  }
}
