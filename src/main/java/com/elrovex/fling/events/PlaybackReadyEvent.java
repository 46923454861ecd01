package com.elrovex.fling.events;

/**
 * Posted when a video fling starts playing.
 */
public class PlaybackReadyEvent {
}
