/*
 * Stand-in for ByteDance AppLog (the analytics SDK): logs each call.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    static final String TAG = "AppLog";

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }

    /**
     * Only logs here. ByteDance's AppLog starts collecting and uploading events.
     */
    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onEvent(String event, String value) {
        Log.i(TAG, "onEvent " + event + " " + value);
    }
}
