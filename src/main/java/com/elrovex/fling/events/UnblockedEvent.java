package com.elrovex.fling.events;

/**
 * Posted when the partner of the open chat unblocks the current user.
 */
public class UnblockedEvent {
}
