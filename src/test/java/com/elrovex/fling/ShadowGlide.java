package com.elrovex.fling;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The Application sets Glide up once per process; the host runs one Application per test in the same
 * process, so the setup of the test before is dropped first, as a new process would have none.
 */
@Implements(value = Glide.class, isInAndroidSdk = false)
public class ShadowGlide {

    @Implementation
    protected static void setup(GlideBuilder builder) {
        if (Glide.isSetup()) {
            ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        }
        Shadow.directlyOn(Glide.class, "setup", ClassParameter.from(GlideBuilder.class, builder));
    }
}
