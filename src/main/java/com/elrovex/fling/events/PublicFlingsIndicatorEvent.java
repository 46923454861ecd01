package com.elrovex.fling.events;

/**
 * True when any public fling is unseen, so the inbox shows its flings indicator.
 */
public class PublicFlingsIndicatorEvent {

    public final boolean visible;

    public PublicFlingsIndicatorEvent(boolean visible) {
        this.visible = visible;
    }
}
