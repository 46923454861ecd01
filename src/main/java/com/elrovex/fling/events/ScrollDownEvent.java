package com.elrovex.fling.events;

/**
 * Posted while a list scrolls up, so the inbox shows its action bar again.
 */
public class ScrollDownEvent {
}
