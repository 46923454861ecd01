/*
 * Keeps local viewing statistics for a fling that was replied to, keyed by fling id, as a Sugar
 * ORM record. The counters start at zero. The setters for view time, views and discards add to
 * them instead of replacing them: for example, view durations of 2.5 and 1.0 sum to 3.5.
 */
package com.elrovex.fling.db.models;

import com.orm.SugarRecord;

public class FlingRepliedToDbModel extends SugarRecord<FlingRepliedToDbModel> {

    private Integer flingId;
    private float viewDuration = 0;
    private int numViews = 0;
    private int numOfDiscards = 0;
    /**
     * Receive time is a float here, unlike the Date used for the same purpose in FlingDbModel.
     */
    private float timeReceived;

    public FlingRepliedToDbModel() {
    }

    public Integer getFlingId() {
        return this.flingId;
    }

    public void setFlingId(Integer flingId) {
        this.flingId = flingId;
    }

    public float getViewDuration() {
        return this.viewDuration;
    }

    public void setViewDuration(final float viewDuration) {
        this.viewDuration += viewDuration;
    }

    public int getNumViews() {
        return this.numViews;
    }

    public void setNumViews() {
        ++this.numViews;
    }

    public int getNumOfDiscards() {
        return this.numOfDiscards;
    }

    public void setNumOfDiscards() {
        ++this.numOfDiscards;
    }

    public float getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(float timeReceived) {
        this.timeReceived = timeReceived;
    }
}
