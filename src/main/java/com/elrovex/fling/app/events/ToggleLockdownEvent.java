package com.elrovex.fling.app.events;

/**
 * used to dis-/enable lockdown feature in flingsflingrecyclerview
 */
public class ToggleLockdownEvent {

    /**
     * Boxed Boolean; a null value would throw if a subscriber unboxes it.
     */
    public Boolean lockdownEnabled;

    public ToggleLockdownEvent(Boolean lockdownEnabled) {
        this.lockdownEnabled = lockdownEnabled;
    }
}
