package com.elrovex.fling.data.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.elrovex.fling.app.FlingApp;

import java.util.Date;

public class DBReaction {

    @DatabaseField(columnName = "id", canBeNull = false, index = true, id = true)
    private Integer id = null;

    /**
     * The media column cannot be null, and the media row is created and loaded along with the
     * reaction.
     */
    @DatabaseField(columnName = "media_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBMedia media = null;

    @SerializedName("user")
    @DatabaseField(columnName = "user_id", canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private DBUser user = null;

    @SerializedName("is_seen")
    @DatabaseField(columnName = "is_seen", canBeNull = true)
    private Boolean isSeen = false;

    @SerializedName("country")
    @DatabaseField(columnName = "country", canBeNull = true)
    private String country = null;

    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at", canBeNull = true)
    private Date createdAt = null;

    /**
     * Neither this field nor internalIdUsedForStorage carries a DatabaseField annotation, so
     * ORMLite stores no column for either.
     */
    private Integer fling_id;

    private Integer internalIdUsedForStorage;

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

    public DBUser getUser() {
        return user;
    }

    public void setUser(DBUser user) {
        this.user = user;
    }

    public Boolean getSeen() {
        return isSeen;
    }

    public void setSeen(Boolean seen) {
        isSeen = seen;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * A media object whose type is null is treated as a reference holding only its id, and it is
     * replaced by the full row fetched through the app's media DAO. A null media is left alone.
     */
    public void fixMediaLink() {
        if (media != null && media.getType() == null) {
            media = FlingApp.getDbHelper().getMediaDao().queryForId(getMedia().getId());
        }
    }

    /**
     * Returns the progressive thumbnail only for non-text media whose thumbnails map has that key.
     * Text media, a null type, a null map or a missing key all give null.
     */
    @Nullable
    public String getProgressiveUrl() {
        return getMedia().getType() != null && !getMedia().getType().equals("Text")
                && getMedia().getThumbnails()!= null && getMedia().getThumbnails().get("progressive") != null
                ? getMedia().getThumbnails().get("progressive") : null;
    }

    public String getImage() {
        return getMedia().getUrl();
    }

    public Integer getFling_id() {
        return fling_id;
    }

    public void setFling_id(Integer fling_id) {
        this.fling_id = fling_id;
    }

    public Integer getInternalIdUsedForStorage() {
        return internalIdUsedForStorage;
    }

    public void setInternalIdUsedForStorage(Integer internalIdUsedForStorage) {
        this.internalIdUsedForStorage = internalIdUsedForStorage;
    }
}
