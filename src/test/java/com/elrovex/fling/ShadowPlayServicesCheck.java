package com.elrovex.fling;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services' availability check (play-services-basement 8.4.0's obfuscated
 * com.google.android.gms.common.zze), which GoogleApiClient asks before it connects. The host has no
 * Play services app; the location stand-in serves their part, so the check answers SUCCESS (0), as on
 * a device that has them.
 */
@Implements(className = "com.google.android.gms.common.zze", isInAndroidSdk = false)
public class ShadowPlayServicesCheck {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
