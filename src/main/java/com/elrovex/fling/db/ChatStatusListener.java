package com.elrovex.fling.db;

import com.elrovex.fling.db.models.ChatMessageDbModel;

/**
 * The open chat: gets the user's own messages that were sent from other screens (fling replies)
 * and the changes of messages sent before (sent later, media uploaded). Called off the main
 * thread.
 */
public interface ChatStatusListener {

    void onMessageSent(ChatMessageDbModel message);

    /**
     * The message changed; with changeUrls its media were uploaded and are now at url and
     * thumbnail, while the message still names the local files.
     */
    void onMessageUpdated(ChatMessageDbModel message, boolean changeUrls, String url, String thumbnail);
}
