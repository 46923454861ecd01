package com.elrovex.fling.events;

/**
 * True when any conversation is unread, so the inbox shows its conversations indicator.
 */
public class ConversationsIndicatorEvent {

    public final boolean visible;

    public ConversationsIndicatorEvent(boolean visible) {
        this.visible = visible;
    }
}
