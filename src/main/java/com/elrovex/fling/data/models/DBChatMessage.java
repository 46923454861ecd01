/*
 * Maps one chat message to an ORMLite table row keyed by a string id, carrying sender and
 * recipient ids, body text, a delivery state, a creation time, a read flag and a first name. The
 * body is stored as given and has emoji skin-tone modifiers removed only when it is read back.
 * Equality and hashing use the id alone, so two objects for the same row match in sets and maps
 * whatever their other fields hold.
 */
package com.elrovex.fling.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.vdurmont.emoji.EmojiParser;

import java.util.Date;

public class DBChatMessage {

    /**
     * Values for the state column; a new message starts as STATE_SENT.
     */
    public static int STATE_SENT = 0;
    public static int STATE_SENDING = 1;
    public static int STATE_FAILED = 2;

    @DatabaseField(columnName = "id", canBeNull = false, id = true)
    private String id = null;

    @DatabaseField(columnName = "from_jid", canBeNull = true)
    private String from_jid = null;

    @DatabaseField(columnName = "to_jid", canBeNull = true)
    private String to_jid = null;

    @DatabaseField(columnName = "body", canBeNull = true)
    private String body = null;

    @DatabaseField(columnName = "state", canBeNull = false)
    private Integer state = STATE_SENT;

    @DatabaseField(columnName = "created_at", canBeNull = true)
    private Date created_at = null;

    /**
     * New messages count as read until set otherwise.
     */
    @DatabaseField(columnName = "is_read")
    private Boolean isRead = true;

    @DatabaseField(columnName = "first_name", canBeNull = true)
    private String firstName = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Converts emoji to aliases while dropping Fitzpatrick skin-tone modifiers, then back to
     * Unicode, so a thumbs-up with a skin tone reads back as the plain thumbs-up; a null body
     * stays null.
     */
    public String getBody() {
        return (body != null)
                ? EmojiParser.parseToUnicode(EmojiParser.parseToAliases(body, EmojiParser.FitzpatrickAction.REMOVE))
                : null;
    }

    public void setBody(String message) {
        this.body = message;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(Date created_at) {
        this.created_at = created_at;
    }

    public String getToJid() {
        return to_jid;
    }

    public void setToJid(String to_jid) {
        this.to_jid = to_jid;
    }

    public String getFromJid() {
        return from_jid;
    }

    public void setFromJid(String from_jid) {
        this.from_jid = from_jid;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Calls getId on this object, so it throws NullPointerException when this message has no id
     * yet; a null id on the other message simply compares unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DBChatMessage) {
            return this.getId().equals(((DBChatMessage) o).getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (id != null) ? id.hashCode() : 0;
    }
}
