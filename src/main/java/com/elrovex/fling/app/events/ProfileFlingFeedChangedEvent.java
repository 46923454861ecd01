package com.elrovex.fling.app.events;

/**
 * Notifies the profile fragment that the flings have changed.
 */
public class ProfileFlingFeedChangedEvent {

    /**
     * False unless set through the one-argument constructor; there is no setter.
     */
    private boolean refreshFromAPI = false;

    public ProfileFlingFeedChangedEvent() {

    }

    public ProfileFlingFeedChangedEvent(boolean refreshFromAPI) {
        this.refreshFromAPI = refreshFromAPI;
    }

    public boolean isRefreshFromAPI() {
        return refreshFromAPI;
    }
}
