package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of deleted private replies, listed under "replies" as in the replies index.
 */
public class PrivateRepliesDeletedIndexResponseModel {

    @Expose
    private List<Integer> replies = new ArrayList<Integer>();
    @Expose
    private Meta meta;

    public List<Integer> getReplies() {
        return replies;
    }

    public Meta getMeta() {
        return meta;
    }
}
