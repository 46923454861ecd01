package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Answer of sign in and sign up: the access token and the signed-in user.
 */
public class RegistrationsOauthResponseModel {

    @Expose
    private Oauth oauth;
    @Expose
    private UserGetResponseModel.User users;

    public Oauth getOauth() {
        return oauth;
    }

    public UserGetResponseModel.User getUsers() {
        return users;
    }

    public static class Oauth {

        @Expose
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
