package com.elrovex.fling.appsee;

/**
 * Whether every session is recorded with Appsee, whatever the share the server gives. Off: the
 * main screen then records only the server's share of sessions.
 */
public class AppseeConfig {

    private static final boolean ENABLED = false;

    public static boolean isEnabled() {
        return ENABLED;
    }
}
