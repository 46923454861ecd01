package com.elrovex.fling.events;

/**
 * Posted when the partner of the open chat blocks the current user.
 */
public class BlockedByUserEvent {
}
