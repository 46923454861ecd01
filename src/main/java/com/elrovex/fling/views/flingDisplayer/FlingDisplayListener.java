package com.elrovex.fling.views.flingDisplayer;

/**
 * Told by a FlingDisplayer when its fling is on screen (isDisplayed false when the media view
 * places the caption itself), and when the display is dismissed.
 */
public interface FlingDisplayListener {

    void onDisplayShown(boolean isDisplayed);

    void onDismiss();
}
