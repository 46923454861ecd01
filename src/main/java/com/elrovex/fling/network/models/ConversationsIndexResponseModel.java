/*
 * Maps one page of the conversations list response into a list of Conversation entries and a Meta
 * for paging. Each Conversation holds its partner as a User and its newest text as a LastMessage.
 * All values are set only by deserialization and read through getters.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's conversations. A conversation's id may come as a number or a string;
 * updated_at is an ISO-8601 time.
 */
public class ConversationsIndexResponseModel {

    /**
     * Starts as an empty list, so a response without this key still yields a list and not null.
     */
    @Expose
    private List<Conversation> conversations = new ArrayList<Conversation>();
    /**
     * Null when the response has no meta, and then there is no next-page link to follow.
     */
    @Expose
    private Meta meta;

    public List<Conversation> getConversations() {
        return conversations;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Conversation {

        /**
         * Declared Object because the id may be a number or a string. With Gson's default mapping
         * a number arrives as a Double, so 42 reads as 42.0 and never equals the Integer 42.
         */
        @Expose
        private Object id;
        @Expose
        private String updatedAt;
        @Expose
        private String category;
        @Expose
        private String country;
        @Expose
        private User user;
        @Expose
        private LastMessage lastMessage;

        public Object getId() {
            return id;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getCategory() {
            return category;
        }

        public String getCountry() {
            return country;
        }

        public User getUser() {
            return user;
        }

        public LastMessage getLastMessage() {
            return lastMessage;
        }
    }

    /**
     * The conversation partner, with the user's favourite and block flags about them.
     */
    public static class User {

        @Expose
        private String firstName;
        @Expose
        private String jid;
        /**
         * The flags are Boolean wrappers and stay null when a key is missing, so unboxing one in
         * an if throws NullPointerException.
         */
        @Expose
        private Boolean isFavourite;
        @Expose
        private Boolean isBlocked;
        @Expose
        private Boolean blockedMe;

        public String getFirstName() {
            return firstName;
        }

        public String getJid() {
            return jid;
        }

        public Boolean getIsFavourite() {
            return isFavourite;
        }

        public Boolean getIsBlocked() {
            return isBlocked;
        }

        public Boolean getBlockedMe() {
            return blockedMe;
        }
    }

    public static class LastMessage {

        @Expose
        private String body;

        public String getBody() {
            return body;
        }
    }
}
