/*
 * Exercises MainActivity's service bridge from the game side under Robolectric. Each test plays a
 * named game call through the GameHarness helpers and checks one of four things: the payload sent
 * back, the intent started, the DownloadManager requests, or the ShadowLog lines under tags such
 * as MiniGameAPI, AppLog, AppsFlyer and UMConfigure. The hot-update tests run a loopback
 * HttpServer that serves a version file and a zip, then poll with await until background work
 * swaps MainActivity.nativeAndroid. startServer must run before serve or url, and stop shuts the
 * server after every test.
 */
package cn.pelnolia.hxqw;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.*;

public class ServicesTest extends GameHarness {
    /**
     * Set only by startServer; tests that never call it leave it null, which the After method
     * checks.
     */
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * Joins every message under the tag, each followed by a newline, so no messages give the empty
     * string and messages a and b give a, newline, b, newline; assertions compare against this
     * exact shape.
     */
    private String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).reduce("", (a, b) -> a + b + "\n");
    }

    /**
     * Pops the next started activity intent, or null when nothing was started since the last pop.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void codaPaymentOpensWebView() {
        // The payload comes back unchanged as the inquiry result, and its part before the bar
        // becomes the txn_id query parameter.
        play("JS_openCodaWebView", "txn7|99");
        assertEquals("txn7|99", last("JAVA_InquiryPaymentResult"));
        Intent i = started();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        String url = i.getStringExtra("codaUrl");
        assertTrue(url, url.contains("txn_id=txn7&"));
        // Building the activity from the same intent proves WebViewActivity loads codaUrl into the
        // WebView that is the first child of its content view.
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView v = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(v).getLastLoadedUrl());
    }

    @Test
    public void landingPage() {
        // Earlier starts would otherwise be popped by started and hide whether the empty call
        // launched anything.
        shadowOf(activity).clearNextStartedActivities();
        play("landingPage", "");
        assertNull(started());
        play("landingPage", "http://127.0.0.1:1/lp");
        Intent i = started();
        assertEquals(CqWebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/lp", i.getStringExtra("codaUrl"));
    }

    @Test
    public void downloadLinkEnqueues() {
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        play("downloadLink", "");
        assertEquals(0, shadowOf(dm).getRequestCount());
        play("downloadLink", "http://127.0.0.1:1/a/b/game.apk");
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request r = shadowOf(dm).getRequest(0);
        // The download title is the last path segment of the url.
        assertEquals("game.apk", shadowOf(r).getTitle().toString());
        assertEquals("http://127.0.0.1:1/a/b/game.apk", shadowOf(r).getUri().toString());
    }

    @Test
    public void cqPackReports() throws Exception {
        play("OpenId", "oid1");
        play("Nickname", "nick1");
        // The report lines below still carry oid1, so an empty OpenId does not replace the stored
        // id.
        play("OpenId", "");
        play("jlyqInit", "");
        play("cpszc", "");
        play("loginCount", "");
        AFApplication.getInstance().channelID = "wx_1";
        play("loginCount", "");
        play("customizeEvent", "ev");
        play("loadRewardVideo", "u;r1");
        Thread.sleep(1100);
        play("showVideo", "");
        assertEquals("install\nlogin oid1 nick1\nregister oid1 nick1 0\nlogin oid1 nick1\nadClick oid1 nick1 1\n",
                logs("MiniGameAPI").replaceAll("on\\w+ MainActivity\n", ""));
        assertEquals("", logs("AppLog"));
    }

    @Test
    public void fyPackAppLog() throws Exception {
        // packageChannel 1 routes these reports to AppLog instead.
        AFApplication.getInstance().packageChannel = 1;
        // adDataReport is private, so reflection sets it; at 1 jlyqInit logs nothing to AppLog, at
        // 0 it reports.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("adDataReport");
        f.setAccessible(true);
        f.set(activity, "1");
        play("jlyqInit", "x");
        assertEquals("", logs("AppLog"));
        f.set(activity, "0");
        play("customizeEvent", "ev");
        play("registered", "");
        play("jlyqInit", "x");
        play("jlyqInit", "x");
        play("customizeEvent", "ev");
        play("customizeEvent", "");
        String l = logs("AppLog");
        assertTrue(l, l.startsWith("setUserUniqueID"));
        assertTrue(l, l.contains("init appId=210001 channel=ywrs uriConfig=0 enablePlay=true appName=hxqw\nonEventRegister wechat true\nonEventPurchase"));
        assertTrue(l, l.endsWith("onEventLogin wechatlogin true\nonEvent ev 1\n"));
        // Counting onEvent with a trailing space skips onEventRegister, onEventPurchase and
        // onEventLogin. So exactly one plain event was logged, the one after init, while the call
        // before init and the empty one add nothing.
        assertEquals(1, l.split("onEvent ").length - 1);
    }

    @Test
    public void analytics() {
        // An empty string logs nothing; lvl|3|boss splits on bars into the event lvl with
        // af_param_1=3 and af_param_2=boss.
        play("uploadEventDoc", new String(""));
        play("uploadEventDoc", "lvl|3|boss");
        assertEquals("logEvent lvl {af_param_1=3, af_param_2=boss}\n", logs("AppsFlyer"));
        play("aliSDKToAndroid", "");
        assertEquals("report game_active ks_1210_5_hxqs\n", logs("AliReport"));
        assertEquals("", logs("UMConfigure"));
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Only the fresh MainActivity built after the three grants logs the UMConfigure init line.
        assertEquals("init YOUR_UM_APP_KEY ks_1210_5_hxqs 1 \n", logs("UMConfigure"));
    }

    /**
     * Answers every request to path with status 200, the exact body length and the body.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and idling between checks so posted main-thread work
     * can run, about five seconds in all; returns the final check for the caller to assert.
     */
    private boolean await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return done.getAsBoolean();
    }

    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Every server offers version 2 with a force-update url; /g.zip is added per test, so
        // before serve a request to it gets the server's not-found reply.
        serve("/v.json", "{\"version\":\"2\",\"forceUpdateUrl\":\"http://127.0.0.1/force\"}".getBytes());
    }

    private File gameFile() {
        return new File(MainActivity.nativeAndroid.config.preloadPath, "js/main.js");
    }

    @Test
    public void hotUpdateThenNotUpdateThenForceUrl() throws Exception {
        startServer();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("js/main.js"));
            z.write("v2".getBytes());
        }
        serve("/g.zip", b.toByteArray());
        EgretNativeAndroid old = MainActivity.nativeAndroid;
        // The argument is the version url and the zip url joined by a bar.
        activity.starHotUpdate(url("/v.json") + "|" + url("/g.zip"));
        assertTrue(await(() -> MainActivity.nativeAndroid != old));
        assertFalse(old.running);
        assertEquals("v2", new String(Files.readAllBytes(gameFile().toPath())));
        assertTrue(MainActivity.nativeAndroid.callFromGame("JS_initGame", ""));
        EgretNativeAndroid now = MainActivity.nativeAndroid;
        // A second run with the same version ends in JAVA_Update_NotUpdate and keeps the instance,
        // so the first run's version was stored.
        activity.starHotUpdate(url("/v.json") + "|" + url("/g.zip"));
        assertTrue(await(() -> last("JAVA_Update_NotUpdate") != null));
        assertSame(now, MainActivity.nativeAndroid);
        shadowOf(activity).clearNextStartedActivities();
        // JS_openWebView opens the forceUpdateUrl from the version file as an ACTION_VIEW intent.
        play("JS_openWebView", "");
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/force", i.getDataString());
    }

    @Test
    public void hotUpdateFailureThenReUpdate() throws Exception {
        startServer();
        EgretNativeAndroid old = MainActivity.nativeAndroid;
        play("JS_reUpdate", "");
        activity.starHotUpdate(url("/v.json") + "|" + url("/g.zip"));
        // With no /g.zip handler yet, this run must log doLoadGame failed.
        assertTrue(await(() -> logs("HotUpdate").contains("doLoadGame failed")));
        // One more idle lets work posted after that log line run before checking the old instance
        // survived.
        idle();
        assertSame(old, MainActivity.nativeAndroid);
        assertTrue(old.running);
        assertFalse(gameFile().exists());
        assertNull(last("JAVA_Update_NotUpdate"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // This zip's main.js entry is empty; the file only has to exist.
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("js/main.js"));
        }
        serve("/g.zip", b.toByteArray());
        // JS_reUpdate takes no url, so it retries the last update, now that the zip is served.
        play("JS_reUpdate", "");
        assertTrue(await(() -> MainActivity.nativeAndroid != old));
        assertTrue(gameFile().exists());
    }

    @Test
    public void startUpdateAndRestart() {
        play("JS_startUpdate", "");
        assertEquals("", last("JAVA_Update_NotUpdate"));
        EgretNativeAndroid old = MainActivity.nativeAndroid;
        // JS_restart swaps nativeAndroid synchronously, stopping the old one and starting a new
        // one that has the game handlers.
        play("JS_restart", "");
        assertFalse(old.running);
        assertNotSame(old, MainActivity.nativeAndroid);
        assertTrue(MainActivity.nativeAndroid.running);
        assertTrue(MainActivity.nativeAndroid.callFromGame("JS_initGame", ""));
    }
}
