/*
 * Holds one chat message as a Sugar ORM record, so each field not marked @Ignore is saved as a
 * column of its table. Besides text, a message can carry media details (url, thumbnail, caption
 * position). It also carries flags for direction, delivery, notification and public state, plus
 * fling ids linking it to a fling and to the fling it replies to. The media type is stored as a
 * word and turned to and from a small integer code by the pair of media-type methods.
 */
package com.elrovex.fling.db.models;

import com.orm.dsl.Ignore;
import com.orm.SugarRecord;

import java.util.Date;

public class ChatMessageDbModel extends SugarRecord<ChatMessageDbModel> {

    private String jid;
    private String messageBody;
    private int messageType;
    private Date receivedAt;
    /**
     * Boxed so a row can have no caption position at all, which stays distinct from a position of
     * 0.
     */
    private Double flingCaptionY;
    private String url;
    private String flingThumbnailUrl;
    private boolean isSender;
    /**
     * Starts false, so a message built without calling the setter is treated as not shown in a
     * notification.
     */
    private boolean isInNotification = false;
    private String notificationMessage;
    private String nick;
    private String flingMediaType;
    /**
     * Starts true, so a message counts as sent unless something marks it otherwise through
     * setSent(false).
     */
    private boolean isSent = true;
    private boolean isPublicFling = false;
    /**
     * Both fling ids are boxed, so a message with no linked fling can hold null rather than 0.
     */
    private Integer flingId;
    private Integer replyToFlingId;

    @Ignore
    public boolean isDateVisible = false;

    public String getJid() {
        return this.jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMessageBody() {
        return this.messageBody;
    }

    public void setMessageBody(final String messageBody) {
        this.messageBody = messageBody;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public void setMessageType(final int messageType) {
        this.messageType = messageType;
    }

    public Double getFlingCaptionY() {
        return this.flingCaptionY;
    }

    public void setFlingCaptionY(final Double panY) {
        this.flingCaptionY = panY;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFlingThumbnailUrl() {
        return this.flingThumbnailUrl;
    }

    public void setFlingThumbnailUrl(String flingThumbnailUrl) {
        this.flingThumbnailUrl = flingThumbnailUrl;
    }

    public Date getReceivedAt() {
        return this.receivedAt;
    }

    public void setReceivedAt(final Date date) {
        this.receivedAt = date;
    }

    // 1 = image, 2 = video, anything else = text
    public void setflingMediaType(final int mediaType) {

        // The word, not the number, is what gets stored. For example, 7 is saved as "Text" and
        // later reads back as 0, so codes other than 1 and 2 do not survive a round trip.
        switch (mediaType) {
            case 1:
                this.flingMediaType = "Image";
                break;
            case 2:
                this.flingMediaType = "Video";
                break;
            default:
                this.flingMediaType = "Text";
        }
    }

    public int getflingMediaType() {
        // Maps the stored word back to a code, ignoring case: Text gives 0, Image 1 and Video 2.
        // Any other word leaves the -1 default.
        int mediaType = -1;
        if (this.flingMediaType.equalsIgnoreCase("Text")) {
            mediaType = 0;
        } else if (this.flingMediaType.equalsIgnoreCase("Image")) {
            mediaType = 1;
        } else if (this.flingMediaType.equalsIgnoreCase("Video")) {
            mediaType = 2;
        }
        return mediaType;
    }

    public boolean isSender() {
        return this.isSender;
    }

    public void setSender(boolean isSender) {
        this.isSender = isSender;
    }

    public boolean isInNotification() {
        return this.isInNotification;
    }

    public void setInNotification(final boolean isInNotification) {
        this.isInNotification = isInNotification;
    }

    public String getNotificationMessage() {
        return this.notificationMessage;
    }

    public void setNotificationMessage(final String message) {
        this.notificationMessage = message;
    }

    public String getNick() {
        return this.nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isSent() {
        return this.isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public boolean isPublicFling() {
        return this.isPublicFling;
    }

    public void setPublicFling(boolean isPublicFling) {
        this.isPublicFling = isPublicFling;
    }

    public Integer getFlingId() {
        return this.flingId;
    }

    public void setFlingId(Integer id) {
        this.flingId = id;
    }

    public Integer getReplyToFlingId() {
        return this.replyToFlingId;
    }

    public void setReplyToFlingId(final Integer replyToFlingId) {
        this.replyToFlingId = replyToFlingId;
    }
}
