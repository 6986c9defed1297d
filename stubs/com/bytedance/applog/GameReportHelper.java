/*
 * Stand-in for ByteDance AppLog's game events (register, purchase, login): logs each call.
 */
package com.bytedance.applog;

import android.util.Log;

/**
 * Unlike AppLog, which sends these as game events, this stub sends nothing.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        Log.i(AppLog.TAG, "onEventRegister " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.i(AppLog.TAG, "onEventPurchase " + type + " " + name + " " + id + " " + num + " "
                + channel + " " + currency + " " + success + " " + amount);
    }

    public static void onEventLogin(String method, boolean success) {
        Log.i(AppLog.TAG, "onEventLogin " + method + " " + success);
    }
}
