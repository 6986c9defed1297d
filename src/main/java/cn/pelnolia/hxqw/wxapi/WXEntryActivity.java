/*
 * Receives WeChat's answers for the app and, after a successful sign-in, fetches the user's
 * profile. handleIntent hands each answer to onReq or onResp. A successful SendAuth response
 * starts a worker thread that trades the code for access_token and openid, then reads userinfo;
 * both requests go to the server list's wxApiUrl. The activity always finishes: at once for
 * requests, failed responses and other responses, otherwise on the UI thread after the fetch. The
 * profile reaches MainActivity.setWXid only when it was obtained.
 */
package cn.pelnolia.hxqw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.pelnolia.hxqw.MainActivity;

/**
 * WeChat's callback activity: a successful sign-in code is exchanged for a token and the user
 * info at wxApiUrl (off the UI thread); the info goes to MainActivity.setWXid on the UI thread.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getIwxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity may be reused, so the new intent replaces the old one before it is handled.
        setIntent(intent);
        MainActivity.getIwxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp type=" + resp.getType() + " errCode=" + resp.errCode + " errStr=" + resp.errStr);
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getUserInfo(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    //用code换access_token, 再取用户信息
    private void getUserInfo(final String code) {
        final String wxApiUrl = MainActivity.getInstance().getServerListStr("wxApiUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject userInfo = null;
                try {
                    // The token reply must hold access_token and openid; getString throws
                    // otherwise, and the fetch fails.
                    JSONObject token = new JSONObject(httpGet(wxApiUrl + "oauth2/access_token?appid=" + MainActivity.APP_ID
                            + "&secret=" + MainActivity.APP_SECRET + "&code=" + code + "&grant_type=authorization_code"));
                    JSONObject user = new JSONObject(httpGet(wxApiUrl + "userinfo?access_token=" + token.getString("access_token")
                            + "&openid=" + token.getString("openid")));
                    // The server reports errors as JSON with errcode, so a reply that parses is
                    // not yet a success.
                    if (user.has("errcode")) {
                        Log.e(TAG, "userinfo error=" + user);
                    } else {
                        userInfo = user;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getUserInfo error=" + e);
                }
                // The result is copied into a final local so that the UI-thread Runnable can
                // capture it.
                final JSONObject result = userInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            MainActivity.getInstance().setWXid(result);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * A non-success HTTP status makes getInputStream throw, which getUserInfo logs; disconnect
     * runs either way.
     */
    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
