package com.elrovex.fling.adapters;

import com.elrovex.fling.db.models.ConversationDbModel;

/**
 * The conversations list hosting an ExpandableListAdapter: opens a tapped conversation and keeps
 * its parents from taking over the touch while a row is swiped.
 */
public interface ConversationAdapterListener {

    void onConversationOpened(ConversationDbModel conversation);

    void requestTouchLock(boolean lock);
}
