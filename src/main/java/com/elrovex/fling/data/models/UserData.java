package com.elrovex.fling.data.models;

/**
 * The field is named users because that is the name Gson maps, while the accessors use the
 * singular user.
 */
public class UserData {

    private DBUser users;
    private Dopeboard dopeboard;

    /**
     *
     * @return
     *     The user
     */
    public DBUser getUser() {
        return users;
    }

    /**
     *
     * @param user
     *     The user
     */
    public void setUser(DBUser user) {
        this.users = user;
    }

    /**
     *
     * @return
     *     The dopeboard
     */
    public Dopeboard getDopeboard() {
        return dopeboard;
    }

    /**
     *
     * @param dopeboard
     *     The dopeboard
     */
    public void setDopeboard(Dopeboard dopeboard) {
        this.dopeboard = dopeboard;
    }
}
