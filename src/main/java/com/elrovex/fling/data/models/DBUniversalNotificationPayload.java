/*
 * Holds the records a notification points to: a follower, a user, a reflinger, a fling and a
 * reaction, plus reaction and refling counts. Each related record is a foreign column that ORMLite
 * creates and loads together with the payload, so a loaded payload already has these objects
 * filled in. DBNotificationModel reads a different one of the three users depending on its type.
 */
package com.elrovex.fling.data.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class DBUniversalNotificationPayload {

    /**
     * Unlike the ids of the other models here, this id is generated by the database on insert.
     */
    @DatabaseField(columnName = "id", canBeNull = false, index = true, generatedId = true)
    private long id;

    @SerializedName("follower")
    @DatabaseField(canBeNull = true, foreign = true, columnName = "follower_id", foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBUser follower;

    /**
     * Both primitive counts are 0 when no value is assigned. The notification text treats any
     * count below 1 as the single-actor case.
     */
    @SerializedName("reactions_count")
    @DatabaseField(columnName = "reactions_count")
    private int reactionsCount;

    @SerializedName("fling")
    @DatabaseField(canBeNull = true, foreign = true, columnName = "fling_id", foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBFling fling;

    @SerializedName("reflings_count")
    @DatabaseField(columnName = "reflings_count")
    private int reflingsCount;

    @SerializedName("user")
    @DatabaseField(canBeNull = true, foreign = true, columnName = "user_id", foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBUser user;

    @SerializedName("reflinger")
    @DatabaseField(canBeNull = true, foreign = true, columnName = "reflinger_id", foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBUser reflinger;

    @SerializedName("reaction")
    @DatabaseField(canBeNull = true, foreign = true, columnName = "reaction_id", foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBReaction reaction;

    public DBUser getFollower() {
        return follower;
    }

    public void setFollower(DBUser follower) {
        this.follower = follower;
    }

    public int getReactionsCount() {
        return reactionsCount;
    }

    public DBFling getFling() {
        return fling;
    }

    public void setFling(DBFling fling) {
        this.fling = fling;
    }

    public int getReflingsCount() {
        return reflingsCount;
    }

    public DBUser getUser() {
        return user;
    }

    public void setUser(DBUser user) {
        this.user = user;
    }

    public DBUser getReflinger() {
        return reflinger;
    }

    public void setReflinger(DBUser reflinger) {
        this.reflinger = reflinger;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DBReaction getReaction() {
        return reaction;
    }

    public void setReaction(DBReaction reaction) {
        this.reaction = reaction;
    }
}
