/*
 * Carries one API payload as a set of optional fields, one per kind of data, such as registration
 * data, password, OAuth, device, flings, reactions, messages and notifications. Callers read
 * whichever field a given call fills, and the other fields stay null. Most members are plain
 * accessors, but some accessor names differ from the fields they touch. Two pairs of helpers treat
 * the flings and reactions lists as holding a single current item at index 0.
 */
package com.elrovex.fling.data.models;

import java.util.ArrayList;

public class UniversalFlingApiModel {

    /**
     * Read and written through getRegistrationData and setRegistrationData, despite the field
     * name.
     */
    private DBRegistrationData users;
    /**
     * Accessed as getPassword and setPassword. Likewise, devices is accessed as getDevice and
     * setDevice.
     */
    private Password passwords;
    private Oauth oauth;
    private Device devices;
    private ArrayList<DBFling> flings;
    private ArrayList<Integer> flingsIds;
    private Meta meta;
    private Dopeboard dopeboard;
    private ArrayList<DBUser> searches;
    private ArrayList<Integer> userIds;
    private String description;
    private String reasonUuid;
    private ArrayList<Reason> reasons;
    private Feedback feedback;
    private Upload uploads;
    private ArrayList<DBChatMessage> messages;
    private ArrayList<DBConversation> conversations;
    private ArrayList<DBReaction> reactions;
    private DeviceToken deviceTokens;
    private ArrayList<DBNotificationModel> notifications;
    private ArrayList<Hashtag> hashtags;

    /**
     * followers, hashtags and deviceTokens have getters but no setters here, so this class never
     * assigns them itself.
     */
    private ArrayList<DBUser> followers;

    public Oauth getOauth() {
        return oauth;
    }

    public void setOauth(Oauth oauth) {
        this.oauth = oauth;
    }

    public DBRegistrationData getRegistrationData() {
        return users;
    }

    public void setRegistrationData(DBRegistrationData user) {
        this.users = user;
    }

    public Device getDevice() {
        return devices;
    }

    public void setDevice(Device device) {
        this.devices = device;
    }

    public Password getPassword() {
        return passwords;
    }

    public void setPassword(Password password) {
        this.passwords = password;
    }

    public ArrayList<DBFling> getFlings() {
        return flings;
    }

    public void setFlings(ArrayList<DBFling> flings) {
        this.flings = flings;
    }

    public ArrayList<Integer> getFlingsIds() {
        return flingsIds;
    }

    public void setFlingsIds(ArrayList<Integer> flingsIds) {
        this.flingsIds = flingsIds;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Dopeboard getDopeboard() {
        return dopeboard;
    }

    public void setDopeboard(Dopeboard dopeboard) {
        this.dopeboard = dopeboard;
    }

    public ArrayList<DBUser> getSearches() {
        return searches;
    }

    public void setSearches(ArrayList<DBUser> searches) {
        this.searches = searches;
    }

    public ArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReasonUuid() {
        return reasonUuid;
    }

    public void setReasonUuid(String reasonUuid) {
        this.reasonUuid = reasonUuid;
    }

    public ArrayList<Reason> getReasons() {
        return reasons;
    }

    public void setReasons(ArrayList<Reason> reasons) {
        this.reasons = reasons;
    }

    public Upload getUploads() {
        return uploads;
    }

    public void setUploads(Upload uploads) {
        this.uploads = uploads;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    /**
     * Prepends rather than replaces, so getFling returns the new fling and any existing ones move
     * to higher indexes. Example: with [a, b], setFling(c) gives [c, a, b].
     */
    public void setFling(DBFling fling) {
        if (flings == null) {
            flings = new ArrayList<>();
        }

        flings.add(0, fling);
    }

    public DBFling getFling() {
        // Returns null only when the list was never created. An empty list, as passed to
        // setFlings, makes get(0) throw.
        return flings == null ? null : flings.get(0);
    }

    public ArrayList<DBChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<DBChatMessage> messages) {
        this.messages = messages;
    }

    public ArrayList<DBConversation> getConversations() {
        return conversations;
    }

    public void setConversations(ArrayList<DBConversation> conversations) {
        this.conversations = conversations;
    }

    public ArrayList<DBUser> getFollowers() {
        return followers;
    }

    public ArrayList<DBReaction> getReactions() {
        return reactions;
    }

    public void setReactions(ArrayList<DBReaction> reactions) {
        this.reactions = reactions;
    }

    public DBReaction getReaction() {
        // Same rule as getFling: a null list gives null, an empty list throws, and otherwise the
        // head is returned. The head is the latest setReaction argument if one was made after the
        // list was last replaced.
        return reactions == null ? null : reactions.get(0);
    }

    public void setReaction(DBReaction reaction) {
        // Creates the list lazily, so a payload holding only one reaction needs no earlier
        // setReactions call. The reaction is inserted at index 0.
        if (reactions == null) {
            reactions = new ArrayList<>();
        }
        reactions.add(0, reaction);
    }

    public DeviceToken getDeviceTokens() {
        return deviceTokens;
    }

    public ArrayList<DBNotificationModel> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<DBNotificationModel> notifications) {
        this.notifications = notifications;
    }

    public ArrayList<Hashtag> getHashtags() {
        return hashtags;
    }
}
