package com.elrovex.fling.activities;

/**
 * A point on the send screen's world map, in pixels from the map's top left corner.
 */
public class MarkerPosition {

    private final Float x;
    private final Float y;

    public MarkerPosition(SendFlingActivity activity, Float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
