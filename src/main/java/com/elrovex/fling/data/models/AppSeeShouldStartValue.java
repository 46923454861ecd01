/*
 * Holds a single float value behind a plain getter and setter.
 */
package com.elrovex.fling.data.models;

public class AppSeeShouldStartValue {
    float value;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
