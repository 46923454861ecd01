package com.elrovex.fling.db;

/**
 * The flings of the user kept because they could not be sent (see EventBusRegistry).
 */
public class BufferStore {

    /**
     * Sends every kept fling again; called when the app starts online.
     */
    public static void flush() {
        EventBusRegistry.sendKept();
    }
}
