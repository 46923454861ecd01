/*
 * Accepts a username of at least two characters made only of letters of either case, digits,
 * underscores and spaces; "ab_1" passes, while "a" and "a-b" fail.
 */
package com.elrovex.fling.features.authentication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsernameValidator {

    private static final Pattern pattern = Pattern.compile("[^a-z0-9_ ]", Pattern.CASE_INSENSITIVE);

    public static boolean isUsernameValid(final String username) {
        Matcher matcher = pattern.matcher(username);
        return !matcher.find() && (username.length() >= 2);
    }
}
