package com.elrovex.fling.events;

import com.elrovex.fling.db.models.FlingDbModel;

/**
 * Posted when a public fling is opened (held) in the inbox, so it is shown full screen.
 */
public class FlingViewedEvent {

    public final FlingDbModel fling;

    public FlingViewedEvent(FlingDbModel fling) {
        this.fling = fling;
    }
}
