/*
 * Loads the pack number and channel ID from the bundled serverList.json when the process starts
 * and serves them to the rest of the app through the static instance. The pack predicates and
 * isKsUp only compare these two fields. initUM, sendEvent and sendByAliSDK pass channelID or event
 * data on to the analytics SDKs, so they carry the configured values only after onCreate has run.
 */
package cn.pelnolia.hxqw;

import android.app.Application;
import android.util.Log;

import com.ali.report.AliReport;
import com.appsflyer.AppsFlyerLib;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app: reads the pack (packageChannel) and channel (channelID) from serverList.json and
 * sends the analytics reports (UMeng, AppsFlyer, Ali).
 */
public class AFApplication extends Application {
    private static final String TAG = "AFApplication";
    private static final String UM_APP_KEY = "YOUR_UM_APP_KEY";
    private static AFApplication instance;

    public int packageChannel = 0; //1 蜂云 2 重庆 3 CJ 4 WDQS 0 无
    public String channelID = "";

    public static AFApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the asset is read, so getInstance works even if reading
        // fails; a missing file or bad JSON is only logged, which leaves packageChannel at 0 and
        // channelID empty.
        instance = this;
        try (InputStream in = getAssets().open("game/resource/globleconfig/serverList.json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            packageChannel = json.optInt("packageChannel", 0);
            channelID = json.optString("channelID", "");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "serverList.json error=" + e);
        }
        Log.i(TAG, "packageChannel=" + packageChannel + " channelID=" + channelID);
    }

    public boolean isFyPack() {
        return packageChannel == 1;
    }

    public boolean isCQPack() {
        return packageChannel == 2;
    }

    public boolean isCJPack() {
        return packageChannel == 3;
    }

    public boolean isWDQSPack() {
        return packageChannel == 4;
    }

    //快手渠道
    public boolean isKsUp() {
        return channelID.startsWith("ks");
    }

    public void initUM() {
        UMConfigure.init(this, UM_APP_KEY, channelID, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    //AppsFlyer事件: param[0] 事件名, 其余为事件的值
    public void sendEvent(String[] param) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Values start at index 1, so ["lvl", "5", "x"] sends event "lvl" with af_param_1="5" and
        // af_param_2="x"; the linked map keeps that order, and param must hold at least the event
        // name.
        for (int i = 1; i < param.length; i++) {
            values.put("af_param_" + i, param[i]);
        }
        AppsFlyerLib.getInstance().logEvent(this, param[0], values);
    }

    public void sendByAliSDK() {
        AliReport.report(this, "game_active", channelID);
    }
}
