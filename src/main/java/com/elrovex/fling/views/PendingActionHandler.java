package com.elrovex.fling.views;

/**
 * An adapter that holds back a swipe action (a delete that can still be undone) until the user
 * touches anything else; then the action is committed.
 */
public interface PendingActionHandler {

    void commitPending();
}
