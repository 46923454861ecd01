package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * The created private reply, in the shape of a fling of the index.
 */
public class PrivateRepliesCreateResponseModel {

    @Expose
    private FlingsIndexResponseModel.Fling replies;

    public FlingsIndexResponseModel.Fling getReplies() {
        return replies;
    }
}
