/*
 * Stand-in for the phone's runtime as Retrofit sees it: Retrofit picks its Android platform only when java.vm.name
 * is "Dalvik", which a JVM cannot claim, so under Robolectric it would answer the app's enqueue() calls on OkHttp's
 * thread. This shadow (registered with shadows= and instrumentedPackages= in src/test/resources/robolectric.properties)
 * gives Retrofit its Android platform, so callbacks run on the main looper as they do on a phone.
 */
package com.solnetia.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static Object findPlatform() {
        try {
            return ReflectionHelpers.callConstructor(Class.forName("retrofit2.Platform$Android"));
        } catch (ClassNotFoundException e) {
            throw new LinkageError("retrofit2.Platform$Android", e);
        }
    }
}
