/*
 * Persists a notification row and turns it into display text. The type string selects one of four
 * kinds, and both generateNotificationText and getUser switch on it to decide which user in the
 * linked payload to read: the follower, the reflinger, or the payload's user for the reaction and
 * reaction-seen kinds. ORMLite creates the payload row together with the notification and loads it
 * with it, through foreign auto-create and auto-refresh. Both methods dereference the payload, so
 * the type must be set and the payload present before either is called.
 */
package com.elrovex.fling.data.models;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.elrovex.fling.R;

import java.util.Date;

public class DBNotificationModel {

    /**
     * These type values are compared with equals and used as switch labels. Any other string falls
     * through every switch, which gives null text and a null user.
     */
    public static final String FOLLOW = "FollowerNotification";
    public static final String REACTION = "ReactionReceivedNotification";
    public static final String REACTION_SEEN = "ReactionSeenNotification";
    public static final String REFLING = "ReflungNotification";

    /**
     * The primary key is taken from the stored or parsed value rather than generated, so saving
     * the same id twice maps to one row.
     */
    @DatabaseField(columnName = "id", canBeNull = false, index = true, id = true)
    private long id;

    @SerializedName("created_at")
    @DatabaseField(canBeNull = true, columnName = "created_at")
    private Date createdAt;

    /**
     * Starts false on new objects, but the column accepts null, and the getter returns whatever is
     * stored.
     */
    @DatabaseField(canBeNull = true, columnName = "interacted_with")
    private Boolean interactedWith = false;

    @DatabaseField(canBeNull = false, columnName = "type")
    private String type;

    @SerializedName("updated_at")
    @DatabaseField(canBeNull = true, columnName = "updated_at")
    private Date updatedAt;

    /**
     * The payload's id column is generated, so a payload that has no id yet is inserted when this
     * notification is created.
     */
    @SerializedName("payload")
    @DatabaseField(canBeNull = true, foreign = true, columnName = "payload_id", foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBUniversalNotificationPayload payload;

    public Boolean getInteractedWith() {
        return interactedWith;
    }

    public void setInteractedWith(Boolean interactedWith) {
        this.interactedWith = interactedWith;
    }

    @SerializedName("read_at")
    @DatabaseField(canBeNull = true, columnName = "read_at")
    private Date readAt;

    /**
     * The no-argument constructor defaults the type to FOLLOW, so an object built this way with no
     * type assigned still switches as a follow.
     */
    public DBNotificationModel() {
        type = FOLLOW;
    }

    public DBNotificationModel(String type) {
        this.type = type;
    }

    /**
     * The primitive id is boxed on read and unboxed on write, so setId(null) throws a
     * NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public DBUniversalNotificationPayload getPayload() {
        return payload;
    }

    public void setPayload(DBUniversalNotificationPayload payload) {
        this.payload = payload;
    }

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    /**
     * Picks a string resource by type and count and fills it with the acting user's first name.
     * For reactions, a count below 1 gives the single text, exactly 1 gives the other-reactions
     * text, and more than 1 gives the multiple text with the count as a second argument; for
     * example, a count of 4 formats multiple_reactions_text with the name and 4. Reflings follow
     * the same three-way split. A null type throws from the switch, and an unrecognised type
     * returns null.
     */
    @Nullable
    public String generateNotificationText(Context context) {
        String text = null;
        switch (getType()) {
            case FOLLOW:
                text = context.getString(R.string.notification_follow_text, getPayload().getFollower().getFirstName());
                break;
            case REACTION:
                if (getPayload().getReactionsCount() < 1) {
                    text = context.getString(R.string.notification_reaction_text, getPayload().getUser().getFirstName());
                } else {
                    int stringID;
                    if (getPayload().getReactionsCount() == 1) {
                        stringID = R.string.notification_other_reactions_text;
                    } else {
                        stringID = R.string.notification_multiple_reactions_text;
                    }
                    text = context.getString(stringID, getPayload().getUser().getFirstName(), getPayload().getReactionsCount());
                }
                break;
            case REFLING:
                if (getPayload().getReflingsCount() < 1) {
                    text = context.getString(R.string.notification_refling_text, getPayload().getReflinger().getFirstName());
                } else {
                    int stringID;
                    if (getPayload().getReflingsCount() == 1) {
                        stringID = R.string.notification_other_reflings_text;
                    } else {
                        stringID = R.string.notification_multiple_reflings_text;
                    }
                    text = context.getString(stringID, getPayload().getReflinger().getFirstName(), getPayload().getReflingsCount());
                }
                break;
            case REACTION_SEEN:
                String username = getPayload().getUser().getFirstName();
                text = context.getString(R.string.notification_reaction_viewed_text, username);
                break;
        }
        return text;
    }

    /**
     * Each type check calls equals on the stored type, so a null type throws here as well.
     */
    public boolean isFollow() {
        return getType().equals(FOLLOW);
    }

    public boolean isReaction() {
        return getType().equals(REACTION);
    }

    public boolean isReactionSeen() {
        return getType().equals(REACTION_SEEN);
    }

    public boolean isRefling() {
        return getType().equals(REFLING);
    }

    /**
     * Returns the payload user who caused the notification, using the same branches as
     * generateNotificationText. An unknown type yields null.
     */
    public DBUser getUser() {
        DBUser user = null;

        switch (getType()) {
            case FOLLOW:
                user = getPayload().getFollower();
                break;
            case REACTION:
                user = getPayload().getUser();
                break;
            case REFLING:
                user = getPayload().getReflinger();
                break;
            case REACTION_SEEN:
                user = getPayload().getUser();
                break;
        }

        return user;
    }
}
