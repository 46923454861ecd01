package com.elrovex.fling.events;

/**
 * Posted when recording starts or stops (or a fling is held open): while locked, the pagers must
 * not take the touch events.
 */
public class CameraRecordingEvent {

    public final boolean locked;

    public CameraRecordingEvent(boolean locked) {
        this.locked = locked;
    }
}
