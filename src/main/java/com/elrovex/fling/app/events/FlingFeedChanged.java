package com.elrovex.fling.app.events;

/**
 * Public feed has changed event.
 */
public class FlingFeedChanged {
    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public FlingFeedChanged() {
    }
}
