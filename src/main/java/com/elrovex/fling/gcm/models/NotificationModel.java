package com.elrovex.fling.gcm.models;

import com.google.gson.annotations.Expose;

/**
 * The "payload" of a fling push: the id of the new fling and the kind of push, e.g.
 * "user_blocked".
 */
public class NotificationModel {

    @Expose
    private Integer id;
    @Expose
    private String type;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
