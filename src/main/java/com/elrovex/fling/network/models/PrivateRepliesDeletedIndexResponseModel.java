package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of deleted private replies. The answer comes from the deleted flings path, so the ids are
 * listed under "flings".
 */
public class PrivateRepliesDeletedIndexResponseModel {

    @Expose
    private List<Integer> flings = new ArrayList<Integer>();
    @Expose
    private Meta meta;

    public List<Integer> getFlings() {
        return flings;
    }

    public Meta getMeta() {
        return meta;
    }
}
