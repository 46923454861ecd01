/*
 * Event object carrying one Dopeboard in a final public field, set once at construction.
 */
package com.elrovex.fling.app.events;

import com.elrovex.fling.data.models.Dopeboard;

public class DopeboardUpdateEvent {

    public final Dopeboard dopeboard;

    public DopeboardUpdateEvent(Dopeboard dopeboard) {
        this.dopeboard = dopeboard;
    }
}
