/*
 * Gson model for a response made of a list of integers under the flings key and a Meta object,
 * both exposed and reached through plain getters and setters.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class FlingsDeletedIndexResponseModel {


    /**
     * Starts as an empty list, so getFlings returns a non-null list when the key is absent from
     * the JSON; Gson replaces it when the key is present.
     */
    @Expose
    private List<Integer> flings = new ArrayList<Integer>();
    @Expose
    private Meta meta;

    /**
     * 
     * @return
     *     The flings
     */
    public List<Integer> getFlings() {
        return flings;
    }

    /**
     * 
     * @param flings
     *     The flings
     */
    public void setFlings(List<Integer> flings) {
        this.flings = flings;
    }

    /**
     * 
     * @return
     *     The meta
     */
    public Meta getMeta() {
        return meta;
    }

    /**
     * 
     * @param meta
     *     The meta
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
    }



}
