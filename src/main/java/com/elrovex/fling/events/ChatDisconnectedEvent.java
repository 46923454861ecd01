package com.elrovex.fling.events;

/**
 * Posted by the chat service when it starts (re)connecting, so screens can show the connection bar.
 */
public class ChatDisconnectedEvent {
}
