package com.elrovex.fling.data.models;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.elrovex.fling.app.FlingApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBFling {

    /**
     * Feed ids that can be passed to containsFeed, addFeed and removeFeed.
     */
    public static final int TYPE_WORLD_FEED = 0;
    public static final int TYPE_FOLLOWING_FEED = 1;
    public static final int TYPE_PROFILE_FEED = 2;
    public static final int TYPE_PERSONAL_FEED = 3;
    public static final int TYPE_NOTIFICATIONS_FEED = 4;
    
    @DatabaseField(columnName = "id", canBeNull = false, index = true, id = true)
    private Integer id = null;

    @DatabaseField(columnName = "media_id", canBeNull = false, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private DBMedia media = null;

    @DatabaseField(columnName = "sender_id", canBeNull = true, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private DBUser sender = null;

    @DatabaseField(columnName = "reflinger_id", canBeNull = true, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private DBUser reflinger = null;

    @DatabaseField(columnName = "is_seen", canBeNull = true)
    private Boolean is_seen = false;

    @DatabaseField(columnName = "is_refling", canBeNull = true)
    private Boolean is_refling = null;

    /**
     * The refling count is persisted in the column named duration.
     */
    @DatabaseField(columnName = "duration", canBeNull = true)
    private Integer reflings_count;

    @DatabaseField(columnName = "views_count", canBeNull = true)
    private Integer views_count;

    @DatabaseField(columnName = "already_reflung", canBeNull = true)
    private Boolean already_reflung = null;

    @DatabaseField(columnName = "country", canBeNull = true)
    private String country = null;

    @DatabaseField(columnName = "created_at", canBeNull = true)
    private Date created_at = null;

    /**
     * Stored as epoch milliseconds because of DataType.DATE_LONG, unlike created_at.
     */
    @DatabaseField(columnName = "expired_at", canBeNull = true, dataType = DataType.DATE_LONG)
    private Date expired_at = null;

    /**
     * JSON text such as [0,3]; it starts as an empty array so parsing yields an empty list instead
     * of null.
     */
    @DatabaseField(columnName = "feeds", canBeNull = true)
    private String feeds = "[]";

    /**
     * Written as a serialized Java blob, so Hashtag must implement Serializable for the list to
     * persist.
     */
    @DatabaseField(columnName = "hashtags", canBeNull = true, dataType = DataType.SERIALIZABLE)
    private ArrayList<Hashtag> hashtags;

    /**
     * SerializedName maps the snake_case JSON keys onto these camelCase fields.
     */
    @SerializedName("total_unseen_reactions_count")
    @DatabaseField(columnName = "total_unseen_reactions_count", canBeNull = true)
    private Integer totalUnseenReactionsCount = 0;

    @SerializedName("total_reactions_count")
    @DatabaseField(columnName = "total_reactions_count", canBeNull = true)
    private Integer totalReactionsCount = 0;

    /**
     * Has no DatabaseField, so it is never persisted and is null after loading from the database.
     */
    private DBUser original_user = null;

    public Integer getTotalReactionsCount() {
        return totalReactionsCount;
    }

    public void setTotalReactionsCount(Integer totalReactionsCount) {
        this.totalReactionsCount = totalReactionsCount;
    }

    public Integer getTotalUnseenReactionsCount() {
        return totalUnseenReactionsCount;
    }

    public void setTotalUnseenReactionsCount(Integer totalUnseenReactionsCount) {
        this.totalUnseenReactionsCount = totalUnseenReactionsCount;
    }

    public DBUser getOriginal_user() {
        return original_user;
    }

    public void setOriginal_user(DBUser original_user) {
        this.original_user = original_user;
    }

    public Integer getViews_count() {
        return views_count;
    }

    public void setViews_count(Integer views_count) {
        this.views_count = views_count;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public DBMedia getMedia() {
        return media;
    }

    public void setMedia(DBMedia media) {
        this.media = media;
    }

    public DBUser getSender() {
        return sender;
    }

    public void setSender(DBUser sender) {
        this.sender = sender;
    }

    public DBUser getReflinger() {
        return reflinger;
    }

    public void setReflinger(DBUser reflinger) {
        this.reflinger = reflinger;
    }

    public Boolean getIsSeen() {
        return is_seen;
    }

    public void setIsSeen(Boolean is_seen) {
        this.is_seen = is_seen;
    }

    public Integer getReflingsCount() {
        return reflings_count;
    }

    public void setReflingsCount(Integer reflings_count) {
        this.reflings_count = reflings_count;
    }

    public Boolean getIsRefling() {
        return is_refling;
    }

    public void setIsRefling(Boolean is_refling) {
        this.is_refling = is_refling;
    }

    public Boolean getAlreadyReflung() {
        return already_reflung;
    }

    public void setAlreadyReflung(Boolean already_reflung) {
        this.already_reflung = already_reflung;
    }

    /**
     * Never returns null; a missing country reads as the empty string.
     */
    public String getCountry() {
        return (country == null) ? "" : country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(Date created_at) {
        this.created_at = created_at;
    }

    public Date getExpireAt() {
        return expired_at;
    }

    public void setExpireAt(Date expired_at) {
        this.expired_at = expired_at;
    }

    /**
     * Parses the stored JSON on every call, so the returned list is a new object and changing it
     * does not alter this fling; changes must go through addFeed, mergeFeeds or removeFeed.
     */
    public ArrayList<Integer> getFeeds() {
        return new Gson().fromJson(
                this.feeds,
                new TypeToken<ArrayList<Integer>>() {
                }.getType()
        );
    }

    /**
     * The int is boxed to Integer, so this matches by value; for example, feeds [0,4] contain 4.
     */
    public Boolean containsFeed(int feed) {
        return getFeeds().contains(feed);
    }

    public void addFeed(Integer feed) {

        List<Integer> feedsList = new Gson().fromJson(
                this.feeds,
                new TypeToken<ArrayList<Integer>>() {
                }.getType()
        );

        // Skips the write when the feed is already present, so this method never adds a duplicate;
        // adding 1 to [0] gives [0,1], while adding 0 leaves [0].
        if (!feedsList.contains(feed)) {
            feedsList.add(feed);
            this.feeds = new Gson().toJson(feedsList);
        }
    }

    public void mergeFeeds(ArrayList<Integer> feeds) {

        List<Integer> feedsList = new Gson().fromJson(
                this.feeds,
                new TypeToken<ArrayList<Integer>>() {
                }.getType()
        );

        // Appends each incoming feed not yet present and keeps the existing order, so [0,2] merged
        // with [2,3] becomes [0,2,3]. A value repeated in the argument is added once, because
        // feedsList grows as the loop runs.
        for (Integer feed : feeds) {
            if (!feedsList.contains(feed)) {
                feedsList.add(feed);
            }
        }
        
        this.feeds = new Gson().toJson(feedsList);
    }

    public void removeFeed(Integer feed) {
        List<Integer> feedsList = new Gson().fromJson(
                this.feeds,
                new TypeToken<ArrayList<Integer>>() {
                }.getType()
        );

        // Because feed is an Integer, this calls List.remove(Object) and drops the first matching
        // value rather than the element at that index; removing 3 from [0,3] gives [0]. An absent
        // value leaves the list unchanged.
        feedsList.remove(feed);
        this.feeds = new Gson().toJson(feedsList);
    }

    public void setHashtags(ArrayList<Hashtag> hashtags) {
        this.hashtags = hashtags;
    }

    public ArrayList<Hashtag> getHashtags() {
        return hashtags;
    }

    /**
     * A media record without a type holds only its id, so it is replaced by the full row from the
     * media DAO, which yields null if no row has that id.
     */
    public void fixMediaLink() {
        if (media != null) {
            if (media.getType() == null) {
                media = FlingApp.getDbHelper().getMediaDao().queryForId(getMedia().getId());
            }
        }
    }

    /**
     * Returns the progressive thumbnail URL for non-text media that has one, and null otherwise;
     * media and its type must be non-null or this throws NullPointerException.
     */
    @Nullable
    public String getProgressiveUrl() {
        return (!getMedia().getType().equals(DBMedia.TYPE_TEXT) &&
                getMedia().getThumbnails() != null &&
                getMedia().getThumbnails().get(DBMedia.PROGRESSIVE_KEY) != null)
                    ? getMedia().getThumbnails().get(DBMedia.PROGRESSIVE_KEY)
                    : null;
    }
}
