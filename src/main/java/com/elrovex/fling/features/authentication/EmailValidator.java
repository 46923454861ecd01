/*
 * Checks that the whole string matches Android's standard email address pattern.
 */
package com.elrovex.fling.features.authentication;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
