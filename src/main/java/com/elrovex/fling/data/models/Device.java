/*
 * Carries a device id that can be set but has no getter.
 */
package com.elrovex.fling.data.models;

public class Device {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
