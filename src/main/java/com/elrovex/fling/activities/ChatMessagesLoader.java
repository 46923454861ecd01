package com.elrovex.fling.activities;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.elrovex.fling.chat.ChatConnection;
import com.elrovex.fling.chat.ChatService2;
import com.elrovex.fling.chat.archive.ArchiveRequest;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.models.ChatMessageDbModel;

import java.util.Date;
import java.util.List;

/**
 * Loads the next page of a chat's stored messages: up to 25 received before the given date (the
 * newest ones when there is no date yet), newest first. A page shorter than 25 means the local
 * history is used up, so the server archive is asked for the messages after the chat's archive
 * cursor; they arrive through ChatActivity.onArchiveLoaded. No stored message left gives null.
 */
public class ChatMessagesLoader extends AsyncTaskLoader<List<ChatMessageDbModel>> {

    private static final int PAGE_SIZE = 25;

    private final String chatJid;
    private final Date olderThan;
    private final String archiveCursor;

    public ChatMessagesLoader(Context context, String chatJid, Date olderThan, String archiveCursor) {
        super(context);
        this.chatJid = chatJid;
        this.olderThan = olderThan;
        this.archiveCursor = archiveCursor;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<ChatMessageDbModel> loadInBackground() {
        List<ChatMessageDbModel> messages;
        if (olderThan == null) {
            messages = ChatMessageDbModel.find(ChatMessageDbModel.class, "jid = ?", new String[]{chatJid},
                    null, "received_at desc", String.valueOf(PAGE_SIZE));
        } else {
            messages = ChatMessageDbModel.find(ChatMessageDbModel.class, "jid = ? and received_at < ?",
                    new String[]{chatJid, String.valueOf(olderThan.getTime())},
                    null, "received_at desc", String.valueOf(PAGE_SIZE));
        }

        return messages.isEmpty() ? null : messages;
    }

    /**
     * The archive is asked once ChatActivity has handled this page, so its answer always comes
     * after the page's result.
     */
    @Override
    public void deliverResult(List<ChatMessageDbModel> messages) {
        super.deliverResult(messages);
        if (messages == null || messages.size() < PAGE_SIZE) {
            ArchiveRequest request = new ArchiveRequest(archiveCursor, chatJid);
            // Without a connection the request waits until the chat service has reconnected.
            if (ChatConnection.isConnected()) {
                ArchiveDatabase.sendArchiveRequest(request);
            } else {
                ChatService2.addArchiveRequest(request);
            }
        }
    }
}
