/*
 * Maps a conversation to an ORMLite row with a database-generated integer id, linking it to one
 * user and to its latest chat message. Those links are foreign fields: saving a conversation can
 * insert the referenced rows, and loading it fills them in. The fields marked @Expose are the ones
 * Gson writes when it is configured to require that annotation, which leaves out the id.
 * Conversations sort by update time.
 */
package com.elrovex.fling.data.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DBConversation implements Comparable {

    public static final String END_OF_ARCHIVE = "end_of_archive";

    /**
     * Left null so ORMLite assigns the id on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id = null;

    @Expose
    @DatabaseField(columnName = "updated_at", canBeNull = true)
    private Date updatedAt;

    @Expose
    @DatabaseField(columnName = "category", canBeNull = true)
    private String category;

    @Expose
    @DatabaseField(columnName = "country", canBeNull = true)
    private String country;

    /**
     * With foreignAutoCreate, ORMLite inserts the user row when the user's id field is unset; with
     * foreignAutoRefresh, a query loads the full user rather than only its id.
     */
    @Expose
    @DatabaseField(columnName = "user_id", canBeNull = true, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private DBUser user;

    @Expose
    @DatabaseField(columnName = "last_message_id", canBeNull = true, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private DBChatMessage lastMessage;

    @Expose
    @DatabaseField(columnName = "next_href", canBeNull = true)
    private String nextHrefForLoadingArchive;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public DBUser getUser() {
        return user;
    }

    public void setUser(DBUser user) {
        this.user = user;
    }

    public DBChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(DBChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getNextHrefForLoadingArchive() {
        return nextHrefForLoadingArchive;
    }

    public void setNextHrefForLoadingArchive(String nextHrefForLoadingHistory) {
        this.nextHrefForLoadingArchive = nextHrefForLoadingHistory;
    }

    /**
     * Orders by updatedAt ascending; the argument must be a DBConversation and both update times
     * must be non-null, or a ClassCastException or NullPointerException follows.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        return getUpdatedAt().compareTo(((DBConversation)another).getUpdatedAt());
    }
}
