package com.elrovex.fling.views;

/**
 * Told when a fling shown full screen is ready: isDisplayed is false when the media view (a
 * video with its own caption) places its caption itself.
 */
public interface FlingDisplay {

    void onDisplayShown(boolean isDisplayed);
}
