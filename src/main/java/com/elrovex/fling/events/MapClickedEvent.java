package com.elrovex.fling.events;

/**
 * Posted when the map is clicked on a send screen, so the inbox page is shown on return.
 */
public class MapClickedEvent {

    public final boolean clicked;

    public MapClickedEvent(boolean clicked) {
        this.clicked = clicked;
    }
}
