/*
 * Gson request model for creating a private reply. The outer object has a single replies field,
 * and its inner Replies object carries a Media value and an in_reply_to_id integer.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivateRepliesCreatePostModel {


    @Expose
    private Replies replies;

    /**
     * 
     * @return
     *     The replies
     */
    public Replies getReplies() {
        return replies;
    }

    /**
     * 
     * @param replies
     *     The replies
     */
    public void setReplies(Replies replies) {
        this.replies = replies;
    }

    /**
     * Inner (non-static) class, so each Replies instance belongs to an enclosing
     * PrivateRepliesCreatePostModel and is created from one, as in outer.new Replies().
     */
    public class Replies {

        @Expose
        private Media media;
        /**
         * Written under the snake_case key in_reply_to_id. As a boxed Integer it can stay null,
         * and Gson leaves null fields out unless it is configured to serialize nulls.
         */
        @Expose
        @SerializedName("in_reply_to_id")
        private Integer inReplyToId;

        /**
         * 
         * @return
         *     The media
         */
        public Media getMedia() {
            return media;
        }

        /**
         * 
         * @param media
         *     The media
         */
        public void setMedia(Media media) {
            this.media = media;
        }

        /**
         * 
         * @return
         *     The inReplyToId
         */
        public Integer getInReplyToId() {
            return inReplyToId;
        }

        /**
         * 
         * @param inReplyToId
         *     The in_reply_to_id
         */
        public void setInReplyToId(Integer inReplyToId) {
            this.inReplyToId = inReplyToId;
        }

    }

}
