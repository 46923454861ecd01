package com.elrovex.fling.db;

import android.content.Context;

import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.ConversationsIndexResponseModel;

import java.util.Date;
import java.util.List;

import retrofit.client.Response;

/**
 * The stored conversations, one per partner jid, and the one listener told of their changes.
 */
public class ConversationDbHelper {

    private static ConversationListener listener;

    public static void registerListener(ConversationListener conversationListener) {
        listener = conversationListener;
    }

    public static void unregisterListener() {
        listener = null;
    }

    private static void notifyChanged(ConversationDbModel conversation) {
        ConversationListener current = listener;
        if (current != null) {
            current.onConversationAdded(conversation);
        }
    }

    /**
     * The conversation with the partner, null when there is none.
     */
    public static ConversationDbModel getConversation(String jid) {
        List<ConversationDbModel> conversations = ConversationDbModel.find(ConversationDbModel.class, "USER_JID = ?", jid);
        return conversations.isEmpty() ? null : conversations.get(0);
    }

    public static int getFavouritesCount() {
        return (int) ConversationDbModel.count(ConversationDbModel.class, "USER_IS_FAVOURITE = ?", new String[]{"1"});
    }

    public static void setRead(boolean isRead, String jid) {
        ConversationDbModel conversation = getConversation(jid);
        if (conversation != null) {
            conversation.setIsRead(isRead);
            conversation.save();
            notifyChanged(conversation);
        }
    }

    /**
     * Whether the user blocked the partner.
     */
    public static void setUserBlocked(String jid, boolean blocked) {
        ConversationDbModel conversation = getConversation(jid);
        if (conversation != null) {
            conversation.setUserIsBlocked(blocked);
            conversation.save();
        }
    }

    /**
     * Whether the partner blocked the user.
     */
    static void setUserBlockedMe(String jid, boolean blockedMe) {
        ConversationDbModel conversation = getConversation(jid);
        if (conversation != null) {
            conversation.setUserBlockedMe(blockedMe);
            conversation.save();
        }
    }

    /**
     * Keeps the partner as a favourite here and on the server; the list has already moved it.
     */
    public static void addFavourite(Context context, ConversationDbModel conversation, int position) {
        conversation.setUserIsFavourite(true);
        conversation.setFavouritedAt(System.currentTimeMillis());
        conversation.save();
        ApiClient.getApi().createFavourite(conversation.getUserJid(), ApiClient.getToken(), new ApiCallback<Response>(context, true) {
            @Override
            public void success(Response response, Response response2) {
            }
        });
    }

    public static void removeFavourite(Context context, ConversationDbModel conversation, int position) {
        conversation.setUserIsFavourite(false);
        conversation.setFavouritedAt(0);
        conversation.save();
        ApiClient.getApi().deleteFavourite(conversation.getUserJid(), ApiClient.getToken(), new ApiCallback<Response>(context, true) {
            @Override
            public void success(Response response, Response response2) {
            }
        });
    }

    /**
     * Deletes the conversation and its messages here and on the server.
     */
    public static void deleteConversation(Context context, ConversationDbModel conversation) {
        ChatMessageDbModel.deleteAll(ChatMessageDbModel.class, "JID = ?", conversation.getUserJid());
        conversation.delete();
        ApiClient.getApi().deleteConversation(conversation.getUserJid(), ApiClient.getToken(), new ApiCallback<Response>(context, true) {
            @Override
            public void success(Response response, Response response2) {
            }
        });
    }

    /**
     * A message was sent or received in the chat with the partner: the conversation, created when
     * missing, shows it as its last message. nick names a new conversation's partner.
     */
    static ConversationDbModel onMessage(String jid, String nick, String body, boolean isRead) {
        ConversationDbModel conversation = getConversation(jid);
        if (conversation == null) {
            conversation = new ConversationDbModel();
            conversation.setUserJid(jid);
            conversation.setUserFirstName(nick != null ? nick : jid.split("@")[0]);
            conversation.setUserIsFavourite(false);
            conversation.setUserIsBlocked(false);
            conversation.setUserBlockedMe(false);
        }
        conversation.setBody(body);
        conversation.setUpdatedAt(new Date());
        conversation.setIsRead(isRead);
        conversation.save();
        notifyChanged(conversation);
        return conversation;
    }

    /**
     * Stores a conversation of the server's list, replacing the stored one with the same partner
     * but keeping its archive position.
     */
    public static void save(ConversationsIndexResponseModel.Conversation serverConversation) {
        if (serverConversation.getUser() == null) {
            return;
        }
        ConversationDbModel conversation = new ConversationDbModel(serverConversation);
        ConversationDbModel stored = getConversation(conversation.getUserJid());
        if (stored != null) {
            conversation.setId(stored.getId());
            conversation.setIsRead(stored.getIsRead());
            conversation.setFavouritedAt(stored.getFavouritedAt());
            conversation.setArchiveLastMessageId(stored.getArchiveLastMessageId());
        }
        conversation.save();
        notifyChanged(conversation);
    }
}
