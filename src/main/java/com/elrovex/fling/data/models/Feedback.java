/*
 * Collects a feedback message with its account and contact emails, app version, device, OS and
 * seconds spent. Every field has a setter and none has a getter, so nothing in this class reads
 * them back, and any field left unset stays null.
 */
package com.elrovex.fling.data.models;

public class Feedback {

    private String accountEmail;
    private String appVersion;
    private String content;
    private String device;
    private String email;
    private String os;
    private Integer secondsSpent;

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSecondsSpent(Integer secondsSpent) {
        this.secondsSpent = secondsSpent;
    }
}
