/*
 * Builds the password recovery body. The email goes into a Passwords object created with the
 * model, so passwords is never null.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Password recovery body: {"passwords": {"email": ...}}.
 */
public class PasswordsPostModel {

    @Expose
    private Passwords passwords = new Passwords();

    public PasswordsPostModel(String email) {
        passwords.email = email;
    }

    public static class Passwords {

        @Expose
        private String email;
    }
}
