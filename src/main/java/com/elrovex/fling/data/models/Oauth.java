package com.elrovex.fling.data.models;

/**
 * The token issued on sign-in or registration.
 */
public class Oauth {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
