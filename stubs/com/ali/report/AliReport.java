/*
 * Stand-in for Ali's report SDK (ad conversion reports): logs each report.
 */
package com.ali.report;

import android.content.Context;
import android.util.Log;

public class AliReport {
    public static void report(Context context, String event, String channel) {
        Log.i("AliReport", "report " + event + " " + channel);
    }
}
