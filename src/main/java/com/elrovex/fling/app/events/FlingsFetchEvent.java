package com.elrovex.fling.app.events;

/**
 * An event that is fired after the refresh service fetches a
 * list of new flings and saves them to the database.
 */
public class FlingsFetchEvent {
    /**
     * Feed type.
     */
    final public int feed_type;

    /**
     * Number of the newly added flings.
     */
    public final int count;

    /**
     * True when the server returned no next-page link, so the feed has no further pages.
     */
    private final boolean end;

    public FlingsFetchEvent(int feed_type, int count, boolean end) {
        this.feed_type = feed_type;
        this.count = count;
        this.end = end;
    }

    /**
     * @return true when the feed has no further pages.
     */
    public boolean isEnd() {
        return end;
    }
}
