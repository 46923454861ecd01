/*
 * Measures whole seconds elapsed since construction, truncating: 2.5 seconds reads as 2.
 */
package com.elrovex.fling.utils.helpers;

class Timer {
    private final long startTime = System.currentTimeMillis();

    public Timer() {
    }

    public int getSeconds() {

        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }
}
