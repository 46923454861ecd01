/*
 * Stores a user profile with its follow, block and chat flags, persisted by ORMLite. The getters
 * for the two block flags and for location substitute a default when the stored value is null, so
 * callers get false or an empty location instead of null. The other Boolean getters return the
 * stored value unchanged.
 */
package com.elrovex.fling.data.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DBUser {

    /**
     * The primary key is supplied by the caller rather than generated.
     */
    @DatabaseField(columnName = "id", canBeNull = false, id = true)
    private Integer id = null;

    @DatabaseField(columnName = "firstName", canBeNull = true)
    private String firstName = null;

    @DatabaseField(columnName = "username", canBeNull = true)
    private String username = null;

    @DatabaseField(columnName = "jid", canBeNull = true)
    private String jid = null;

    @DatabaseField(columnName = "is_following", canBeNull = true)
    private Boolean isFollowing = null;

    /**
     * Columns marked canBeNull = false start as false, so a new user can be inserted without
     * setting them.
     */
    @DatabaseField(columnName = "is_following_me", canBeNull = false)
    private Boolean isFollowingMe = false;

    @DatabaseField(columnName = "followers_count", canBeNull = true)
    private Integer followersCount = null;

    @DatabaseField(columnName = "color", canBeNull = true)
    private String color = null;

    @DatabaseField(columnName = "is_blocked", canBeNull = true)
    private Boolean isBlocked = null;

    @DatabaseField(columnName = "blocked_me", canBeNull = true)
    private Boolean blockedMe = null;

    @DatabaseField(columnName = "is_chat_allowed", canBeNull = false)
    private Boolean isChatAllowed = false;

    @DatabaseField(columnName = "seen_as_new_follower", canBeNull = false)
    protected Boolean seenAsNewFollower = false;

    /**
     * Stored as a Java-serialized value, so the whole location is written as one column and
     * LocationCountry must stay serializable.
     */
    @DatabaseField(columnName = "location", canBeNull = false, dataType = DataType.SERIALIZABLE)
    private LocationCountry location = new LocationCountry();

    /**
     * The JSON key created_at lands in the follow_me_created_at column.
     */
    @SerializedName("created_at")
    @DatabaseField(columnName = "follow_me_created_at", canBeNull = true)
    private Date followMeCreatedAt;

    public DBUser() { }

    /**
     * This constructor sets isBlocked to false explicitly, while the no-argument one leaves it
     * null, which getIsBlocked also reports as false. Username, color and the other nullable
     * fields stay null.
     */
    public DBUser(Integer id, String firstName, Boolean isFollowing, Integer followersCount, String jid) {
        this.id = id;
        this.firstName = firstName;
        this.isFollowing = isFollowing;
        this.followersCount = followersCount;
        this.jid = jid;
        this.isBlocked = false;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Boolean getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public Boolean getIsFollowingMe() {
        return isFollowingMe;
    }

    public void setIsFollowingMe(Boolean isFollowingMe) {
        this.isFollowingMe = isFollowingMe;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * A null value is reported as false, so a user whose block flag was never set reads as not
     * blocked.
     */
    public Boolean getIsBlocked() {
        return isBlocked == null ? false : isBlocked;
    }

    public void setIsBlocked(Boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public Boolean getBlockedMe() {
        return blockedMe == null ? false : blockedMe;
    }

    public void setBlockedMe(Boolean blockedMe) {
        this.blockedMe = blockedMe;
    }

    public Boolean getIsChatAllowed() {
        return isChatAllowed;
    }

    public void setIsChatAllowed(Boolean isChatAllowed) {
        this.isChatAllowed = isChatAllowed;
    }

    public Boolean getSeenAsNewFollower() {
        return seenAsNewFollower;
    }

    public void setSeenAsNewFollower(Boolean seenAsNewFollower) {
        this.seenAsNewFollower = seenAsNewFollower;
    }

    /**
     * When location is null, a new empty LocationCountry is returned without being stored, so any
     * change made to that returned object is lost.
     */
    public LocationCountry getLocation() {
        return location != null ? location : new LocationCountry();
    }

    public void setLocation(LocationCountry location) {
        this.location = location;
    }

    public Date getFollowMeCreatedAt() {
        return followMeCreatedAt;
    }

    public void setFollowMeCreatedAt(Date followMeCreatedAt) {
        this.followMeCreatedAt = followMeCreatedAt;
    }
}
