package com.elrovex.fling.app.events;

/**
 * Notifies the UI that a conversation has changed, so that interested
 * GUI elements may reload their data.
 */
public class ConversationDataChanged {

}
