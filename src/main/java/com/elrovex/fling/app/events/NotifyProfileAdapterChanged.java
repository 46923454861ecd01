package com.elrovex.fling.app.events;

/**
 * Notifies the Profile fragments that something related to the Profile needs refreshing.
 */
public class NotifyProfileAdapterChanged {

    /**
     * Signal-only event; carries no hint of which profile data changed.
     */
    public NotifyProfileAdapterChanged() {
    }
}
