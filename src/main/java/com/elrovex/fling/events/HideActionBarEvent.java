package com.elrovex.fling.events;

/**
 * Posted while a list scrolls down, so the inbox hides its action bar.
 */
public class HideActionBarEvent {
}
