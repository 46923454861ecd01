package com.elrovex.fling.app.events;

/**
 * a new message has just been received, chat gets updated.
 */
public class NewMessageReceivedEvent {

    /**
     * Carries no message; subscribers reload chat data themselves.
     */
    public NewMessageReceivedEvent() {
    }
}
