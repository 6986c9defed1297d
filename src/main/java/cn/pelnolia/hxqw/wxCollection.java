/*
 * Connects the game to WeChat for login, sharing and passing user info back. regToWX creates the
 * static API object that login, sharing and getIwxapi use; before it runs, login and share fall
 * back to a "not installed" message. The two share bridge names differ only in the flag that
 * selects timeline or chat. setWXid turns a user-info JSON into a "|*|"-separated string and sends
 * it to the game as setWXCode.
 */
package cn.pelnolia.hxqw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yxkj.minigame.api.MiniGameAPI;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges WeChat login and share for the Egret game. initWxForEgret sets mActivity, so it must run
 * before any share.
 */
public class wxCollection {
    private final String TAG = "wxCollection";

    /**
     * Static, so all instances share one API object; it is null until regToWX runs.
     */
    private static IWXAPI iwxapi;
    /**
     * Written by the bridge callback immediately before shareWX reads it, so each share uses the
     * scene of the call that started it.
     */
    private boolean isWXPYQ = false;

    private MainActivity mActivity;

    public void initWxForEgret(){
        mActivity = MainActivity.getInstance();
        MainActivity.nativeAndroid.setExternalInterface("wxShare", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String data) {
                isWXPYQ = false;

                if(data!=null&&!data.equals("")){
                    // The payload is "url;description": for "a;b;c" the url is a and the
                    // description b, and anything after the second field is dropped.
                    String[] arr_data = data.split(";");
                    if (arr_data.length >= 2) {
                        shareWX(arr_data[0], arr_data[1]);
                    } else {
                        Log.e(TAG,"Share Content error");
                    }
                }else{
                    Log.e(TAG,"Share Content is null");
                }
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("wxPYQ", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String data) {
                isWXPYQ = true;

                if(data!=null&&!data.equals("")){
                    String[] arr_data = data.split(";");
                    if (arr_data.length >= 2) {
                        shareWX(arr_data[0], arr_data[1]);
                    } else {
                        Log.e(TAG,"Share Content error");
                    }
                }else{
                    Log.e(TAG,"Share Content is null");
                }
            }
        });
    }

    public void regToWX(Context context,String appId) {
        iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        iwxapi.registerApp(appId);
    }

    public void loginForWX(Context context){
        // Login needs both a registered API object and an installed client; otherwise only the
        // toast is shown.
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            iwxapi.sendReq(req);
        } else {
            Toast.makeText(context, "您未安裝微信客戶端或未登录微信", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareWX(String url, String desc) {
        Log.i(TAG, "shareWX");
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mActivity.getString(R.string.app_name);
            msg.description = desc;
            Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_dns);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives "webpage" followed by the current time in milliseconds, which makes the
            // transaction tag differ between shares.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Timeline when the share came through wxPYQ, chat session when it came through
            // wxShare.
            if (isWXPYQ) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            String userId = mActivity.getGameUserId();
            if (userId != null && !userId.equals("")) {
                // strip the 6-character prefix and the trailing character
                req.userOpenId = userId.substring(6, userId.length() - 1);
            }
            iwxapi.sendReq(req);
        } else {
            MainActivity.tToast.showSToast("您未安裝微信客戶端或未登录微信");
        }
    }

    public void setWXid(JSONObject json,Context context){
        // Every field starts empty, so a missing optional key or a failed read leaves "" in place.
        String openId = "";
        String nickName = "";
        String sex = "";
        String headimgurl = "";
        String unionid = "";

        String wxidStr = "";
        if (json != null) {
            try {
                // getString throws JSONException when openid, nickname, sex or headimgurl is
                // missing; wxidStr is built only after all reads, so it stays "" and the activity
                // setters are skipped.
                openId = json.getString("openid");
                nickName = json.getString("nickname");
                sex = json.getString("sex");
                // Optional keys (the discarded ones, and unionid, absent when the app is not bound
                // to the open platform) read as empty when missing.
                json.optString("province");
                json.optString("city");
                json.optString("country");
                headimgurl = json.getString("headimgurl");
                json.optString("privilege");
                unionid = json.optString("unionid");

                mActivity.setOpenId(openId);
                mActivity.setNickname(nickName);

                // Every field adds its separator even when empty, which keeps the order fixed:
                // openid "o1", nickname "n", no head image, sex "1" and no unionid give
                // "o1|*|n|*||*|1|*|".
                wxidStr = openId;
                if(!nickName.equals("")){
                    wxidStr += "|*|"+nickName;
                }else{
                    wxidStr += "|*|";
                }
                if(!headimgurl.equals("")){
                    wxidStr += "|*|"+headimgurl;
                }else{
                    wxidStr += "|*|";
                }
                if(!sex.equals("")){
                    wxidStr += "|*|"+sex;
                }else {
                    wxidStr += "|*|";
                }
                if(!unionid.equals("")){
                    wxidStr += "|*|"+unionid;
                }else {
                    wxidStr += "|*|";
                }
            } catch (JSONException e) {
                e.getStackTrace();
                Log.i("MainActivity", "onResponse:error=" + e.getMessage());
            }

            // Runs even after a JSON error, using whatever values were read before it.
            if (AFApplication.getInstance().isCQPack() && AFApplication.getInstance().isKsUp()) {
                int isMale = 0;
                try {
                    // A numeric sex such as "1" registers as 1.
                    isMale = Integer.parseInt(sex);
                }catch (NumberFormatException e){
                    // sex missing or not a number: register with 0
                }
                MiniGameAPI.getInstance().register(context, openId,nickName,isMale);
            }

            // Sent whenever json is non-null, including "" after a read error; a null json sends
            // nothing.
            MainActivity.nativeAndroid.callExternalInterface("setWXCode", wxidStr);
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives the time in milliseconds alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static IWXAPI getIwxapi(){
        return iwxapi;
    }
}
