package com.elrovex.fling.events;

/**
 * Asks the video send screen to show its video view again.
 */
public class ReloadEvent {
}
