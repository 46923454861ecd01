/*
 * Builds the sign-in body. The constructor fills the nested Oauth object created with the model,
 * which has no getters, so its values leave only through serialization.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Sign-in body: {"oauth": {"email": ..., "password": ...}}.
 */
public class OauthPostModel {

    @Expose
    private Oauth oauth = new Oauth();

    public OauthPostModel(String email, String password) {
        oauth.email = email;
        oauth.password = password;
    }

    public static class Oauth {

        @Expose
        private String email;
        @Expose
        private String password;
    }
}
