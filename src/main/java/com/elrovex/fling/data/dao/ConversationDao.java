/*
 * Stores conversations through ORMLite and treats the user id as the working key: a stored
 * conversation is found by a query on user_id, not by its own id. createOrUpdate merges new values
 * into the row found that way, and it writes the user through UserManager and the last message
 * through the chat message DAO before writing the conversation itself. The overridden reads and
 * writes catch SQLException and return an empty list, null or 0 instead.
 */
package com.elrovex.fling.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBChatMessage;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.managers.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConversationDao extends BaseDaoImpl<DBConversation, Integer> {
    public ConversationDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DBConversation.class);
    }

    @Override
    public List<DBConversation> queryForAll() {
        List<DBConversation> conversations = new ArrayList<>();
        try {
            conversations = super.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return conversations;
    }

    @Override
    public DBConversation queryForId(Integer id) {
        DBConversation conversation = null;
        try {
            conversation = super.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return conversation;
    }

    /**
     * Returns the first conversation whose user_id matches, or null when none matches or the query
     * fails.
     */
    public DBConversation getConversationFromUser(int userId) {
        DBConversation conversation;
        try {
            PreparedQuery<DBConversation> preparedQuery = queryBuilder().where()
                    .eq("user_id", userId).prepare();
            conversation = queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            conversation = null;
        }
        return conversation;
    }

    /**
     * Needs a stored conversation for this user, because the result of getConversationFromUser is
     * used without a null check. It returns the updated row count, which is 0 when the write
     * fails.
     */
    public int updateLastMessage(DBUser user, DBChatMessage lastMessage) {
        DBConversation conversation = getConversationFromUser(user.getId());
        conversation.setLastMessage(lastMessage);
        return update(conversation);
    }

    @Override
    public int create(DBConversation dbConversation) {
        int out = 0;
        try {
            out = super.create(dbConversation);
        } catch (SQLException ignored) {
        }
        return out;
    }

    @Override
    public int update(DBConversation dbConversation) {
        int out = 0;
        try {
            out = super.update(dbConversation);
        } catch (SQLException ignored) {
        }
        return out;
    }

    @Override
    public int delete(DBConversation dbConversation) {
        int out = 0;
        try {
            out = super.delete(dbConversation);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(DBConversation createConversation) {
        CreateOrUpdateStatus out = null;
        // The lookup uses the user's id, not createConversation's id, so a conversation sent again
        // for the same user updates the stored row instead of adding a second one.
        DBConversation dbConversation = getConversationFromUser(createConversation.getUser().getId());
        if (dbConversation == null) {
            dbConversation = createConversation;
        } else {
            // Update the stored conversation with the new values
            dbConversation.setCategory(createConversation.getCategory());
            dbConversation.setCountry(createConversation.getCountry());
            dbConversation.setUpdatedAt(createConversation.getUpdatedAt());
            // An incoming null link leaves the stored link in place.
            if (createConversation.getNextHrefForLoadingArchive() != null) {
                dbConversation.setNextHrefForLoadingArchive(createConversation.getNextHrefForLoadingArchive());
            }
        }
        // The user row is written before the conversation that refers to it.
        UserManager.createOrUpdateUser(createConversation.getUser());
        dbConversation.setUser(createConversation.getUser());
        if (createConversation.getLastMessage() != null) {
            // createIfNotExists strips JID resources and returns the stored instance. That
            // instance becomes the last message, or null does if the write failed.
            dbConversation.setLastMessage(FlingApp.getDbHelper().getChatMessageDao().createIfNotExists(createConversation.getLastMessage()));
        }
        try {
            out = super.createOrUpdate(dbConversation);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return out;
    }
}
