package com.elrovex.fling.events;

/**
 * Asks the application to unbind and stop the chat service (posted on sign out).
 */
public class KillChatServiceEvent {
}
