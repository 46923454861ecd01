package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * A favourite conversation partner of the user, by jid.
 */
public class Favourites {

    @Expose
    private String jid;

    public String getJid() {
        return jid;
    }
}
