/*
 * Wraps an existing fling so it can be shown with one attached reaction. The constructor copies
 * the fling's counts, id, media, users, flags, dates and hashtags into this instance through the
 * inherited setters. It also keeps the source fling for getOriginalFling. The reaction stays null
 * until setReaction is called.
 */
package com.elrovex.fling.data.models;

public class FlingWithReaction extends DBFling {

    private DBReaction reaction;

    private final DBFling originalFling;

    public DBReaction getReaction() {
        return reaction;
    }

    public void setReaction(DBReaction reaction) {
        this.reaction = reaction;
    }

    public DBFling getOriginalFling() {
        return originalFling;
    }

    /**
     * Only the values copied here carry over, and later changes to the source fling's fields are
     * not reflected in these copies.
     */
    public FlingWithReaction(final DBFling fling) {
        this.originalFling = fling;
        this.setTotalReactionsCount(fling.getTotalReactionsCount());
        this.setTotalUnseenReactionsCount(fling.getTotalUnseenReactionsCount());
        this.setOriginal_user(fling.getOriginal_user());
        this.setViews_count(fling.getViews_count());
        this.setId(fling.getId());
        this.setMedia(fling.getMedia());
        this.setSender(fling.getSender());
        this.setReflinger(fling.getReflinger());
        this.setIsSeen(fling.getIsSeen());
        this.setReflingsCount(fling.getReflingsCount());
        this.setIsRefling(fling.getIsRefling());
        this.setAlreadyReflung(fling.getAlreadyReflung());
        this.setCountry(fling.getCountry());
        this.setCreatedAt(fling.getCreatedAt());
        this.setExpireAt(fling.getExpireAt());
        this.setHashtags(fling.getHashtags());
    }

}
