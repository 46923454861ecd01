package com.elrovex.fling.app.events;

import com.elrovex.fling.data.models.GcmObject;

/**
 * An event that is fired if a gcm notification arrives that a new/promoted fling is available to be fetched
 * and added to the DB.
 */
public class FlingsNewEvent {

    /**
     * The GCM payload as received; this event adds no parsing or validation.
     */
    private final GcmObject gcmObject;

    public FlingsNewEvent(final GcmObject gcmObject) {
        this.gcmObject = gcmObject;
    }

    public GcmObject getGcmObject() {
        return gcmObject;
    }
}
