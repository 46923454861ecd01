package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of private replies, in the shape of the flings index.
 */
public class PrivateRepliesIndexResponseModel {

    @Expose
    private List<FlingsIndexResponseModel.Fling> replies = new ArrayList<FlingsIndexResponseModel.Fling>();
    @Expose
    private Meta meta;

    public List<FlingsIndexResponseModel.Fling> getReplies() {
        return replies;
    }

    public Meta getMeta() {
        return meta;
    }
}
