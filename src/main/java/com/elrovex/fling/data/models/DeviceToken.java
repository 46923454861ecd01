/*
 * Carries a token string that can be read but has no setter.
 */
package com.elrovex.fling.data.models;

public class DeviceToken {

    private String token;

    public String getToken() {
        return token;
    }
}
