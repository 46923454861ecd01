/*
 * Stores and reads chat messages through ORMLite, keyed by a String id. A message belongs to a
 * partner's conversation whether that partner appears in from_jid or in to_jid. Each overridden
 * write and each query catches SQLException itself and returns 0, null or an empty list, so
 * callers must check the return value to notice a failure. createOrUpdate and createIfNotExists
 * cut everything from the first slash off both JIDs before writing, so the rows they store match
 * the equality filters when those filters are given a JID in that form.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.data.models.DBChatMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageDao extends BaseDaoImpl<DBChatMessage, String> {
    /**
     * Page size for queryForConversation: no call returns more than this many messages.
     */
    private static final long LIMIT = 20;
    public ChatMessageDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBChatMessage.class);
    }

    /**
     * Return a list of messages from a conversation
     * @param jid The JID of the conversation partner
     * @param createdAt Date when we want to load older messages. Can be null which defaults to new Date()
     * @return Recent messages of a conversation. If createdAt is set, older messages from this date will be shown
     */
    public List<DBChatMessage> queryForConversation(String jid, Date createdAt) {
        List<DBChatMessage> chatItems;
        try {
            // To page back, pass the created_at of the oldest message already shown. The bound is
            // strict, so a message stamped exactly at that date is left out of the next page.
            if (createdAt == null) {
                createdAt = new Date();
            }
            QueryBuilder<DBChatMessage, String> queryBuilder = queryBuilder();
            // Sorting newest first and then applying the limit gives the 20 messages closest
            // before createdAt; with 50 earlier messages, only the latest 20 come back.
            Where<DBChatMessage, String> where = queryBuilder.limit(LIMIT).orderBy("created_at", false).where();
            where.and(
                    where.or(
                            where.eq("from_jid", jid),
                            where.eq("to_jid", jid)

                    ),
                    where.lt("created_at", createdAt)
            );
            PreparedQuery<DBChatMessage> preparedQuery = where.prepare();
            chatItems = query(preparedQuery);
        } catch (SQLException e) {
            chatItems = new ArrayList<>();
        }
        return chatItems;
    }

    /**
     * Returns null both when no message has this id and when the lookup fails.
     */
    public DBChatMessage queryForChatMessage(String id) {
        DBChatMessage chatMessage;
        try {
            chatMessage = queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            chatMessage = null;
        }
        return chatMessage;
    }

    public void deleteMessagesForConversation(String jid) {
        try {
            DeleteBuilder<DBChatMessage, String> deleteBuilder = deleteBuilder();
            // Removes messages in both directions, whether sent by the partner or to the partner.
            deleteBuilder.where().eq("from_jid", jid)
                    .or()
                    .eq("to_jid", jid);
            deleteBuilder.delete();
        } catch (SQLException ignored) {
        }
    }

    public List<DBChatMessage> queryForAllUnreadChatMessages() {
        List<DBChatMessage> chatItems = new ArrayList<>();
        try {
            PreparedQuery<DBChatMessage> preparedQuery = queryBuilder().where()
                    .eq("is_read", false)
                    .prepare();
            chatItems = query(preparedQuery);
        } catch (SQLException ignored) {
        }
        return chatItems;
    }

    public int countNumberOfConversationsWithUnreadChatMessages() {
        int unreadConversations = 0;
        try {
            // Groups unread messages by sender and counts the groups, so it counts senders rather
            // than messages: three unread from one JID and one from another give 2. It returns 0
            // on failure.
            PreparedQuery<DBChatMessage> preparedQuery = queryBuilder()
                    .selectColumns("from_jid")
                    .groupBy("from_jid")
                    .where()
                    .eq("is_read", false)
                    .prepare();

            unreadConversations = query(preparedQuery).size();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return unreadConversations;
    }

    /**
     * Marks only incoming messages from this partner as read, writing each row with its own update
     * call. A failed query leaves every message unread.
     */
    public void setChatMessagesReadByJid(String jid) {
        try {
            PreparedQuery<DBChatMessage> preparedQuery = queryBuilder().where()
                    .eq("is_read", false)
                    .and()
                    .eq("from_jid", jid)
                    .prepare();
            List<DBChatMessage> unreadMessages = query(preparedQuery);

            for (DBChatMessage chatMessage : unreadMessages) {
                chatMessage.setIsRead(true);
                update(chatMessage);
            }
        } catch (SQLException ignored) {
        }
    }

    @Override
    public int create(DBChatMessage chatItem) {
        int out = 0;
        try {
            out = super.create(chatItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * This functions overrides a default function of ORM lite (dao)
     * @param chatItem chat message
     * @return CreateOrUpdateStatus
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(DBChatMessage chatItem) {
        CreateOrUpdateStatus out = null;
        try {
            // Splitting on "/" keeps the text before the first slash, so "alice@host/phone"
            // becomes "alice@host"; a JID with no slash stays whole. Both JIDs must be non-null
            // here.
            chatItem.setFromJid(chatItem.getFromJid().split("/")[0]);
            chatItem.setToJid(chatItem.getToJid().split("/")[0]);
            out = super.createOrUpdate(chatItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * This functions overrides a default function of ORM lite (dao)
     * @param chatItem chat message
     * @return the stored chat message
     */
    @Override
    public DBChatMessage createIfNotExists(DBChatMessage chatItem) {
        DBChatMessage result = null;
        try {
            chatItem.setFromJid(chatItem.getFromJid().split("/")[0]);
            chatItem.setToJid(chatItem.getToJid().split("/")[0]);
            result = super.createIfNotExists(chatItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int update(DBChatMessage chatItem) {
        int out = 0;
        try {
            out = super.update(chatItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public int delete(DBChatMessage chatItem) {
        int out = 0;
        try {
            out = super.delete(chatItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }
}
