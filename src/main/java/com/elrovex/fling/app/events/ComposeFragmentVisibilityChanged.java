package com.elrovex.fling.app.events;

/**
 * Notifies UI elements of the ComposeOptionsFragment's {@link #visible} state.
 */
public class ComposeFragmentVisibilityChanged {

    /**
     * Boxed Boolean, so a sender may pass null; readers must check before unboxing.
     */
    public Boolean visible;

    public ComposeFragmentVisibilityChanged(Boolean visible) {
        this.visible = visible;
    }

}
