/*
 * Holds response metadata: the paging values limit, page and nextHref, the current time as a raw
 * string, and the dates stupidDot and lastNotificationsFetchAt. Every field has a getter only and
 * is null until assigned.
 */
package com.elrovex.fling.data.models;

import java.util.Date;

public class Meta {

    private String currentTime;

    private Integer limit;

    private String nextHref;

    private Integer page;

    private Date stupidDot;

    private Date lastNotificationsFetchAt;

    public String getCurrentTime() {
        return currentTime;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getNextHref() {
        return nextHref;
    }

    public Integer getPage() {
        return page;
    }

    public Date getStupidDot() {
        return stupidDot;
    }

    public Date getLastNotificationsFetchAt() {
        return  lastNotificationsFetchAt;
    }
}
