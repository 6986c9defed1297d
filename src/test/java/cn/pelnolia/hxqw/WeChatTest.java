/*
 * Robolectric tests of the app's WeChat sign-in and share calls, made through GameHarness.
 * answer() acts as WeChat returning a SendAuth response to WXEntryActivity, then pumps the main
 * looper until the activity finishes; with WxApiServer running on port 18765, this yields a
 * setWXCode message. That message joins openid, nickname, head image URL, sex and unionid with
 * "|*|", which setWXidString checks directly. With no WeChat client present, getWXCode and
 * well-formed shares show the NO_WX toast.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pelnolia.hxqw.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.standin.WxApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends GameHarness {
    private static final String NO_WX = "您未安裝微信客戶端或未登录微信";

    @After
    public void stopServer() {
        WxApiServer.stop();
    }

    /** Starts WXEntryActivity with the intent WeChat sends back after a sign-in, and waits until it finishes. */
    private void answer(String code, int errCode) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        resp.state = "wechat_sdk_demo_test";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + MainActivity.APP_ID, pkg = "com.tencent.mm";
        int sdk = 638058496;
        Intent i = new Intent(activity, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
        Activity wx = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
        // Runs at most 200 rounds of 25 ms, about 5 s. Each round calls idle() so that posted work
        // can run before the finish check.
        for (int n = 0; n < 200 && !wx.isFinishing(); n++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(wx.isFinishing());
    }

    @Test
    public void loginSendsUserFromServer() throws Exception {
        WxApiServer.start(18765);
        play("getWXCode", "");
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
        answer("code-A1", 0);
        // The limit of -1 keeps trailing empty fields, so "o1|*||*|h|*|1|*|" gives 5 parts with an
        // empty last one.
        String[] f = last("setWXCode").split("\\|\\*\\|", -1);
        assertEquals(5, f.length);
        assertTrue(f[0].startsWith("o"));
        assertEquals(activity.getOpenId(), f[0]);
        assertEquals(activity.getNickname(), f[1]);
        assertTrue(f[1].startsWith("wx_"));
        assertEquals("http://127.0.0.1/sns/headimg/" + f[0], f[2]);
        assertTrue(f[3].equals("1") || f[3].equals("2"));
        assertTrue(f[4].startsWith("u"));
        // Reusing code-A1 and an answer with errCode -4 must both add no second setWXCode.
        answer("code-A1", 0);
        answer("code-B2", -4);
        assertEquals(1, sentTo("setWXCode").size());
    }

    @Test
    public void shareWithoutWeChatToastsOnlyForUrlAndDesc() {
        play("wxShare", "http://a.example/x;come play");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
        play("wxPYQ", "http://b.example/y;timeline");
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither an empty argument nor a URL without the ';' and a description shows a toast, so
        // the count stays at 2.
        for (String bad : new String[] {"", "http://a.example/x"}) {
            play("wxShare", bad);
            play("wxPYQ", bad);
        }
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void setWXidString() throws Exception {
        JSONObject json = new JSONObject().put("openid", "o1").put("nickname", "").put("sex", 1)
                .put("headimgurl", "h");
        activity.setWXid(json);
        assertEquals("o1|*||*|h|*|1|*|", last("setWXCode"));
        assertEquals("o1", activity.getOpenId());
        activity.setWXid(json.put("unionid", "u"));
        assertEquals("o1|*||*|h|*|1|*|u", last("setWXCode"));
        json.remove("openid");
        activity.setWXid(json);
        // Without an openid the message is empty, and setWXid(null) sends none, which makes three
        // messages in all.
        assertEquals("", last("setWXCode"));
        activity.setWXid(null);
        assertEquals(3, sentTo("setWXCode").size());
    }
}
