package com.elrovex.fling.app.events;

/**
 * Notifies the ProfileFling fragments that something related to the Profile needs refreshing.
 */
public class NotifyOtherProfileAdapter {

    /**
     * Signal-only event; subscribers decide themselves what to refresh.
     */
    public NotifyOtherProfileAdapter() {
    }
}
