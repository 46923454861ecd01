package com.elrovex.fling.data.models;

import java.io.Serializable;

/**
 * The location of another user as the API gives it. Serializable, because the user row stores it
 * as Java-serialized bytes.
 */
public class LocationCountry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String country;

    public String getCountry() {
        return country;
    }
}
