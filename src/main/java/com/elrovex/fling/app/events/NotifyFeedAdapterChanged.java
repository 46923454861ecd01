package com.elrovex.fling.app.events;

/**
 * Notifies that something related to the Feed needs refreshing.
 */
public class NotifyFeedAdapterChanged {
    /**
     * Signal-only event; says nothing about which feed items changed.
     */
    public NotifyFeedAdapterChanged() {
    }
}
