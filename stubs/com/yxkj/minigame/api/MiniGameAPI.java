/*
 * Stand-in for the partner (CQ joint operation) mini-game SDK: logs each report.
 */
package com.yxkj.minigame.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MiniGameAPI {
    private static final String TAG = "MiniGameAPI";
    private static final MiniGameAPI instance = new MiniGameAPI();

    public static MiniGameAPI getInstance() {
        return instance;
    }

    public void install(Context context) {
        Log.i(TAG, "install");
    }

    public void login(Context context, String openId, String nickname) {
        Log.i(TAG, "login " + openId + " " + nickname);
    }

    public void register(Context context, String openId, String nickname, int sex) {
        Log.i(TAG, "register " + openId + " " + nickname + " " + sex);
    }

    public void adClick(Context context, String openId, String nickname, String type) {
        Log.i(TAG, "adClick " + openId + " " + nickname + " " + type);
    }

    public void initTtSDK(Context context, String appId) {
        Log.i(TAG, "initTtSDK " + appId);
    }

    public void registerTt(Context context, String method) {
        Log.i(TAG, "registerTt " + method);
    }

    public void purchase(Context context, String type, String name, String id, int num, String channel,
                         String currency, boolean success, int amount) {
        Log.i(TAG, "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }
}
