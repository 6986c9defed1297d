/*
 * Stand-in for AppsFlyer's SDK (the real one does not load on the JVM): logs each in-app event.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Only logs here. AppsFlyer's SDK sends the event to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + values);
    }
}
