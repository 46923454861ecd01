/*
 * Holds three totals: followers, reflings and views. They have no setters and are null on a new
 * object.
 */
package com.elrovex.fling.data.models;

public class Dopeboard {

    private Integer followersCount;

    private Integer totalReflingsCount;

    private Integer totalViewsCount;

    public Integer getFollowersCount() {
        return followersCount;
    }

    public Integer getTotalReflingsCount() {
        return totalReflingsCount;
    }

    public Integer getTotalViewsCount() {
        return totalViewsCount;
    }
}
