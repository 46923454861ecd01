/*
 * Carries a device token string as an immutable event payload, read through its getter.
 */
package com.elrovex.fling.app.events;

public class DeviceTokenReadyEvent {

    private final String deviceToken;

    public DeviceTokenReadyEvent(final String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

}
