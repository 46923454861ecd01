package com.elrovex.fling.events;

/**
 * Shows or hides the progress indicator while a fling of the inbox is being sent.
 */
public class ProgressEvent {

    public final boolean showProgress;

    public ProgressEvent(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
