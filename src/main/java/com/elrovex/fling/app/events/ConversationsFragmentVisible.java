package com.elrovex.fling.app.events;

/**
 * Marks the ConversationsFragment as visible.
 */
public class ConversationsFragmentVisible {
}
