package com.elrovex.fling.events;

/**
 * Posted by the chat service once the XMPP connection is connected and logged in.
 */
public class ChatConnectedEvent {
}
