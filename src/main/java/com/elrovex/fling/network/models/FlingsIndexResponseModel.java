/*
 * Maps one page of the flings list. Each Fling carries its Media and a Payload with the Sender and
 * receiver count, and Meta gives the next page. Fling is also the item shape for fling creation
 * and for private replies, so a change to its fields reaches those responses too.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's public flings, newest first. type is "received" or "sent"; created_at is
 * an ISO-8601 time.
 */
public class FlingsIndexResponseModel {

    /**
     * Empty by default, so a response without flings gives an empty page and not null.
     */
    @Expose
    private List<Fling> flings = new ArrayList<Fling>();
    @Expose
    private Meta meta;

    public List<Fling> getFlings() {
        return flings;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Fling {

        /**
         * An Integer here, unlike a conversation id, which may come as a string.
         */
        @Expose
        private Integer id;
        /**
         * A plain string with no check on its value, so any value other than "received" or "sent",
         * or null when absent, matches neither.
         */
        @Expose
        private String type;
        @Expose
        private String createdAt;
        @Expose
        private String category;
        @Expose
        private String city;
        @Expose
        private String country;
        @Expose
        private Media media;
        @Expose
        private Payload payload;

        public Integer getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public Media getMedia() {
            return media;
        }

        public Payload getPayload() {
            return payload;
        }
    }

    /**
     * What the fling means to the user: whether it was seen, who sent it and to how many it went.
     */
    public static class Payload {

        /**
         * Boolean wrappers stay null when the JSON omits a key, so unboxing isSeen directly can
         * throw NullPointerException.
         */
        @Expose
        private Boolean isSeen;
        @Expose
        private Sender sender;
        /**
         * An Integer and not an int, so a missing count reads as null and not 0.
         */
        @Expose
        private Integer receiversCount;

        public Boolean getIsSeen() {
            return isSeen;
        }

        public Sender getSender() {
            return sender;
        }

        public Integer getReceiversCount() {
            return receiversCount;
        }
    }

    public static class Sender {

        @Expose
        private Integer id;
        @Expose
        private String firstName;
        @Expose
        private String jid;

        public Integer getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getJid() {
            return jid;
        }
    }
}
