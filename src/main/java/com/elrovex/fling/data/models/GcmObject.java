package com.elrovex.fling.data.models;

/**
 * The "payload" of a push, plus the "alert" text that comes beside it. A push with a jid and no
 * type is a chat message.
 */
public class GcmObject {

    private String type;

    private String jid;

    private String alert;

    public String getType() {
        return type;
    }

    public String getJid() {
        return jid;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }
}
