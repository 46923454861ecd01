package com.elrovex.fling.data.models;

import java.io.Serializable;

/**
 * The user's position as sent to the API, and the country the API names for it. Serializable,
 * because the registration row stores it as Java-serialized bytes.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private Float lat;

    private Float lng;

    private String country;

    public Location(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Float getLat() {
        return lat;
    }

    public String getCountry() {
        return country;
    }
}
