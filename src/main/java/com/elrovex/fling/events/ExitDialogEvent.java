package com.elrovex.fling.events;

/**
 * Result of the discard dialog of a send screen: true when the user confirmed leaving.
 */
public class ExitDialogEvent {

    public final boolean confirmed;

    public ExitDialogEvent(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
