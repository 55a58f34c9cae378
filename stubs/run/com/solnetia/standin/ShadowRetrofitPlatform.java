/*
 * Host shim, not a stand-in for a server: a Robolectric shadow of retrofit2.Platform (registered with shadows= and
 * instrumentedPackages= in src/test/resources/robolectric.properties). Retrofit picks its Android platform only when
 * java.vm.name is "Dalvik", which it is not under Robolectric, so callbacks would run on OkHttp's thread instead of
 * the main thread as on a phone. This gives the default callback executor that Retrofit's Android platform gives:
 * one that posts to the main looper.
 */
package com.solnetia.standin;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable r) {
                handler.post(r);
            }
        };
    }
}
