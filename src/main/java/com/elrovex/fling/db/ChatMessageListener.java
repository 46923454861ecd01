package com.elrovex.fling.db;

import com.elrovex.fling.db.models.ChatMessageDbModel;

import java.util.ArrayList;

/**
 * The open chat: gets the messages of its partner as they arrive and the pages of the archive it
 * asked for. Called off the main thread.
 */
public interface ChatMessageListener {

    void onMessageReceived(ChatMessageDbModel message);

    /**
     * A page of archived messages, oldest first. cursor is the archive id to continue after, or
     * "eoa" at the end of the archive.
     */
    void onArchiveLoaded(String cursor, ArrayList<ChatMessageDbModel> messages);
}
