/*
 * Carries only an email address, which can be set but not read back here.
 */
package com.elrovex.fling.data.models;

public class Password {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
