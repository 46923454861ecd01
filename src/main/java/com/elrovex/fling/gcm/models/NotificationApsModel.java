package com.elrovex.fling.gcm.models;

import com.google.gson.annotations.Expose;

/**
 * The "aps" part of a chat push: the text shown for it.
 */
public class NotificationApsModel {

    @Expose
    private String alert;

    public String getAlert() {
        return alert;
    }
}
