package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * A position sent to the API, e.g. {"lat": 52.5, "lng": 13.4}.
 */
public class Location {

    @Expose
    private float lat;
    @Expose
    private float lng;

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }
}
