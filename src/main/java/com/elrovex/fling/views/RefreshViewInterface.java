package com.elrovex.fling.views;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Contract for a refresh indicator that can be handed out both as a Drawable and as an Animatable,
 * driven by pull percentage and vertical offset.
 */
public interface RefreshViewInterface {

    /*
    This method should effectively reset all needed values to start a new animation
     */
    void resetOriginals();

    /**
     * The drawing side of the indicator; asAnimatable below gives the start and stop side.
     */
    Drawable asDrawable();

    Animatable asAnimatable();

    /**
     * Notify the refresh view of our percentage so they can
     * update how they are displayed
     *
     * @param percent
     */
    void setPercent(float percent);

    /**
     * Offset the refresh view's top and bottom coordinates
     * by the supplied value.
     *
     * @param y
     */
    void offsetTopAndBottom(int y);

    /**
     * Called as the refresh phase comes to a close. Use this to
     * set visual status or start an animation.
     *
     * @param finished whether the refresh is finished successfully.
     */
    void setEndOfRefreshing(boolean finished);

    float random(int min, int max);
}
