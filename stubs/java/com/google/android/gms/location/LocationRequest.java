/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * What a caller asks of the location updates: priority (which decides the LocationManager
 * providers used), interval, fastest interval, smallest displacement and number of updates.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = interval / 6;
    private float smallestDisplacement = 0f;
    private int numUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Play Services rejects a negative interval and, until setFastestInterval is called, sets the
     * fastest interval to a sixth of the new one. This stub only stores the value, so the fastest
     * interval stays 600000 ms.
     */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}
