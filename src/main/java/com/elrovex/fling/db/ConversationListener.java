package com.elrovex.fling.db;

import com.elrovex.fling.db.models.ConversationDbModel;

/**
 * The conversations list: told when a conversation was created or changed, and when one was
 * removed. Called off the main thread.
 */
public interface ConversationListener {

    void onConversationAdded(ConversationDbModel conversation);

    void onConversationRemoved(ConversationDbModel conversation);
}
