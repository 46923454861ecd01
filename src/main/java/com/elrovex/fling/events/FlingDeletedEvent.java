package com.elrovex.fling.events;

import com.elrovex.fling.db.models.FlingDbModel;

/**
 * Posted when the displayed public fling is released, so the display is dismissed.
 */
public class FlingDeletedEvent {

    public final FlingDbModel fling;

    public FlingDeletedEvent(FlingDbModel fling) {
        this.fling = fling;
    }
}
