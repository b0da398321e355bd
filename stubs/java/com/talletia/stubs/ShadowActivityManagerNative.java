// Stand-in for the system's activity manager, as far as the widget asks it (see README).
package com.talletia.stubs;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the system's activity manager, as far as the widget asks it: Robolectric's own
 * answers getConfiguration() with null, so TypeBCalendarWidgetDateItemCanvas.isChinese() would
 * throw. This one answers it with the application's current Configuration, and nothing else.
 * Registered with shadows= in robolectric.properties.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {

    @Implementation
    protected static IActivityManager getDefault() {
        // Each call builds a fresh proxy, and every method but getConfiguration returns null,
        // unlike the real system activity manager.
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] { IActivityManager.class },
                (proxy, method, args) -> "getConfiguration".equals(method.getName())
                        ? RuntimeEnvironment.getApplication().getResources().getConfiguration()
                        : null);
    }
}
