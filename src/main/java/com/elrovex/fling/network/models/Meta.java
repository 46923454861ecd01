package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Paging data of a list response. nextHref is the relative link of the next page, without a
 * leading slash, and null on the last page.
 */
public class Meta {

    @Expose
    private String nextHref;

    public String getNextHref() {
        return nextHref;
    }
}
