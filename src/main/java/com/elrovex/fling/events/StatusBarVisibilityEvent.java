package com.elrovex.fling.events;

/**
 * Shows or hides the status bar while a fling is displayed.
 */
public class StatusBarVisibilityEvent {

    public final boolean visible;

    public StatusBarVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
