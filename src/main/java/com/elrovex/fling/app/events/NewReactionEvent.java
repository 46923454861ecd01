package com.elrovex.fling.app.events;

/**
 * a new reaction has just been received.
 */
public class NewReactionEvent {

    /**
     * No payload; subscribers query for the new reaction themselves.
     */
    public NewReactionEvent() {
    }
}
