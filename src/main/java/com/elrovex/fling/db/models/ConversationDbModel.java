/*
 * Caches one conversation from the conversations index response as a Sugar ORM record, flattening
 * the nested user and last-message data into plain columns. The mapping constructor copies the
 * response fields, while the no-argument constructor leaves every field unset for the ORM or for
 * manual setters. An id arrives either as text or as a number and is stored in at most one of two
 * fields, so readers must check both. The update time is kept as a Date and handed out either as
 * that Date or wrapped in a fresh Joda DateTime.
 */
package com.elrovex.fling.db.models;

import com.orm.SugarRecord;
import com.elrovex.fling.network.models.ConversationsIndexResponseModel;

import java.util.Date;

import org.joda.time.DateTime;

public class ConversationDbModel extends SugarRecord<ConversationDbModel> implements Comparable<ConversationDbModel> {

    /**
     * Numeric id. It is null when the response gave a string id, which goes to
     * conversationIdString instead.
     */
    private Integer conversationId;
    private String conversationIdString;
    private Date updatedAt;
    private String userJid;
    private String userFirstName;
    private Boolean userIsFavourite;
    private Boolean userIsBlocked;
    private Boolean userBlockedMe;
    private String country;
    private String category;
    private String body;
    /**
     * A primitive long, so an unset value reads 0 rather than null.
     */
    private long favouritedAt;
    private Boolean isRead;
    private String archiveLastMessageId;

    public ConversationDbModel() {
    }

    public ConversationDbModel(final ConversationsIndexResponseModel.Conversation conversation) {
        // The id type is checked at run time. A number such as 42.0 is truncated to 42 by
        // intValue, a string is kept as is, and any other type leaves both id fields null.
        if (conversation.getId() instanceof String) {
            this.conversationIdString = (String) conversation.getId();
            this.conversationId = null;
        } else if (conversation.getId() instanceof Double) {
            int id = ((Double) conversation.getId()).intValue();
            this.conversationId = id;
            this.conversationIdString = null;
        }
        // The update time is run through DateTime and stored as a plain Date.
        this.updatedAt = new DateTime(conversation.getUpdatedAt()).toDate();
        // Country, category and last message body are copied only inside this block. A
        // conversation without a user therefore keeps them null even when the response holds them.
        if (conversation.getUser() != null) {
            this.userFirstName = conversation.getUser().getFirstName();
            this.userJid = conversation.getUser().getJid();
            this.userIsFavourite = conversation.getUser().getIsFavourite();
            this.userIsBlocked = conversation.getUser().getIsBlocked();
            this.userBlockedMe = conversation.getUser().getBlockedMe();
            this.country = conversation.getCountry();
            this.category = conversation.getCategory();
            this.body = conversation.getLastMessage().getBody();
        }
        // Every conversation built from a response starts as read; unread state has to be set
        // afterwards through setIsRead.
        this.isRead = true;
    }

    public Integer getConversationID() {
        return this.conversationId;
    }

    public void setConversationID(Integer conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationIdString() {
        return this.conversationIdString;
    }

    public void setConversationIdString(String conversationIdString) {
        this.conversationIdString = conversationIdString;
    }

    public String getUserFirstName() {
        return this.userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    /**
     * Builds a new DateTime from the stored Date on every call; changing the result does not change
     * this row.
     */
    public DateTime getUpdatedAtDateTime() {
        return new DateTime(this.updatedAt);
    }

    /**
     * Returns the stored Date object itself, so changing that object changes this row's value;
     * getUpdatedAtDateTime gives a separate copy.
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUserJid() {
        return this.userJid;
    }

    public void setUserJid(String jid) {
        this.userJid = jid;
    }

    public Boolean getUserIsFavourite() {
        return this.userIsFavourite;
    }

    public void setUserIsFavourite(Boolean isFavourite) {
        this.userIsFavourite = isFavourite;
    }

    public String getArchiveLastMessageId() {
        return this.archiveLastMessageId;
    }


    public void setArchiveLastMessageId(String archiveLastMessageId) {
        this.archiveLastMessageId = archiveLastMessageId;
    }

    public Boolean getUserIsBlocked() {
        return this.userIsBlocked;
    }

    public void setUserIsBlocked(Boolean userBlocked) {
        this.userIsBlocked = userBlocked;
    }

    public Boolean getUserBlockedMe() {
        return this.userBlockedMe;
    }

    public void setUserBlockedMe(Boolean userBlockedMe) {
        this.userBlockedMe = userBlockedMe;
    }

    public Boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(final Boolean isRead) {
        this.isRead = isRead;
    }

    public long getFavouritedAt() {
        return this.favouritedAt;
    }

    public void setFavouritedAt(long favouritedAt) {
        this.favouritedAt = favouritedAt;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    @Override
    public int compareTo(ConversationDbModel other) {
        return 0;
    }
}
