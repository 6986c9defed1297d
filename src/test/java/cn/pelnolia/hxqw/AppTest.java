/*
 * Robolectric tests of MainActivity as the game sees it. Each test starts from GameHarness's fresh
 * launch, plays game interface calls and checks the messages sent back, the SDK logs, toasts,
 * permissions, started activities and stored preferences. logs joins one tag's messages with
 * newlines so a test can search for a sequence. ver reads the stored app version that decides
 * whether the game cache is cleared.
 */
package cn.pelnolia.hxqw;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.*;
import android.widget.*;

import com.anythink.core.api.ATStandIn;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

public class AppTest extends GameHarness {
    private String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).reduce("", (a, b) -> a + b + "\n");
    }

    private String ver() {
        return activity.getSharedPreferences("appVersion", 0).getString("APPVERSION_KEY", "");
    }

    @Test
    public void launchSetsUpGameAndClearsCacheOnUpgrade() throws Exception {
        EgretNativeAndroid e = MainActivity.nativeAndroid;
        ViewGroup content = activity.findViewById(android.R.id.content);
        ImageView img = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(R.drawable.login_background, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertSame(e.getRootFrameLayout(), ((ViewGroup) activity.findViewById(R.id.native_container)).getChildAt(0));
        assertEquals("http://tool.egret-labs.org/Weiduan/game/index.html", e.gameUrl);
        // The preload path is the files directory plus "games", then the URL's scheme and host as
        // folders, then its path without the file name.
        String path = activity.getFilesDir() + "/games/http/tool.egret-labs.org/Weiduan/game/";
        assertEquals(path, e.config.preloadPath);
        // A true result from callFromGame means the interface is registered, as GameHarness.play
        // also relies on.
        assertTrue(e.callFromGame("JS_initGame", "") && e.callFromGame("showVideo", "") && e.callFromGame("wxShare", ""));
        assertNotNull(MainActivity.getIwxapi());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("hxqw_default"));
        assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("1", ver());
        // A marker file in the preload folder shows whether a relaunch wipes the cache: it
        // survives while the stored version is "1"; once the version is set to "0", the next
        // launch deletes it and stores "1" again.
        File f = new File(path, "c.js");
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(f.exists());
        activity.getSharedPreferences("appVersion", 0).edit().putString("APPVERSION_KEY", "0").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(f.exists());
        assertEquals("1", ver());
    }

    @Test
    public void handshakeAndPauseResume() {
        play("JS_initGame", "");
        Locale l = Locale.getDefault();
        // The reply is "language-country|number"; parseLong fails the test if the part after the
        // bar is not a whole number.
        String[] lan = last("sendSysLanToJS").split("\\|");
        assertEquals(l.getLanguage() + "-" + l.getCountry(), lan[0]);
        Long.parseLong(lan[1]);
        assertEquals("1", last("sendAppVersion"));
        // Without a display cutout no isBangsScreen message is sent; with the Cutout shadow an
        // empty one is expected.
        assertNull(last("isBangsScreen"));
        play("sendToNative", "hi");
        assertEquals("Get message: hi", last("sendToJS"));
        clearSent();
        controller.pause();
        assertTrue(MainActivity.nativeAndroid.paused);
        controller.resume();
        assertFalse(MainActivity.nativeAndroid.paused);
        assertEquals(String.valueOf(SystemClock.elapsedRealtime()), last("getElapsedRealtime"));
    }

    /**
     * Shadows WindowInsets so the window reports an 80-pixel-high top cutout spanning x 400 to
     * 680.
     */
    @Implements(WindowInsets.class)
    public static class Cutout {
        @Implementation
        protected DisplayCutout getDisplayCutout() {
            return new DisplayCutout(android.graphics.Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        }
    }

    @Test
    @Config(shadows = Cutout.class)
    public void initGameTellsBangsScreenWithCutout() {
        play("JS_initGame", "");
        assertEquals("", last("isBangsScreen"));
    }

    @Test
    public void deviceInfoAndAppId() {
        android.provider.Settings.Secure.putString(activity.getContentResolver(), "android_id", "aid7");
        play("getImeiAndOaid", "");
        assertEquals("", last("setImei"));
        assertFalse(last("setOaid").isEmpty());
        assertEquals("aid7", last("setAndroidId"));
        // 36 characters is the text form of a UUID: 32 hex digits plus 4 hyphens.
        assertEquals(36, last("setUdid").length());
        assertEquals(android.os.Build.MODEL, last("setPhoneModel"));
        assertEquals(android.os.Build.BRAND, last("setPhoneBrand"));
        play("getAppID", "");
        assertEquals("YOUR_WX_APP_ID;andriod", last("setAppID"));
    }

    @Test
    public void macAddressReadPrintsNoTrace() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is captured and restored in finally so that later tests still print errors;
        // the test fails if reading the MAC address printed a failed process start.
        System.setErr(new PrintStream(b, true));
        try {
            MainActivity.getMacAddress();
        } finally {
            System.setErr(err);
        }
        assertFalse(b.toString(), b.toString().contains("Cannot run program"));
    }

    @Test
    public void permissionsDenialTypeAndEnd() {
        String[] p = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        play("getPermission", "");
        assertNull(last("notPermission"));
        // Request code 1 with three -1 results denies everything; after that, getPermission
        // answers with notPermission, where before it sent nothing.
        activity.onRequestPermissionsResult(1, p, new int[] {-1, -1, -1});
        assertEquals("权限已被用户拒绝", ShadowToast.getTextOfLatestToast());
        play("getPermission", "");
        assertEquals("", last("notPermission"));
        assertNull(last("setPermissionEnd"));
        // With READ_PHONE_STATE already granted, setPermissionType requests only the two
        // permissions still missing.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        play("setPermissionType", "");
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        play("JS_removeLoginIMG", "");
        // Granting all three (0 results) after the login image is removed sends setPermissionEnd.
        activity.onRequestPermissionsResult(1, p, new int[] {0, 0, 0});
        assertEquals("", last("setPermissionEnd"));
    }

    @Test
    public void grantAfterLaunchRequestInitsUMOnceNotInCJPack() {
        String[] p = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The grant arrives twice, but UMConfigure must log only once; after packageChannel on the
        // shared AFApplication is set to 3, the CJ pack, a fresh activity's grant adds no log.
        activity.onRequestPermissionsResult(1, p, new int[] {0, 0, 0});
        activity.onRequestPermissionsResult(1, p, new int[] {0, 0, 0});
        assertEquals(1, ShadowLog.getLogsForTag("UMConfigure").size());
        MainActivity cj = Robolectric.buildActivity(MainActivity.class).setup().get();
        AFApplication.getInstance().packageChannel = 3;
        cj.onRequestPermissionsResult(1, p, new int[] {0, 0, 0});
        assertEquals(1, ShadowLog.getLogsForTag("UMConfigure").size());
    }

    @Test
    public void vibration() {
        ShadowVibrator v = shadowOf((Vibrator) activity.getSystemService(Vibrator.class));
        // An empty length gives no vibration, and "60" vibrates for 60 ms.
        play("effectVibration", "");
        assertFalse(v.isVibrating());
        play("effectVibration", "60");
        assertEquals(60, v.getMilliseconds());
    }

    @Test
    public void backKeyCloseAndDestroy() {
        // Six placement IDs separated by bars; the banner ID, b1, is the one the destroy log must
        // name later.
        play("sendADIDToNative", "e1|b1|i1|r1|s1|f1");
        play("loadRewardVideo", "u;r1");
        // The back key is consumed and only asks the game whether to close; closeForAndroid then
        // stops the engine, finishes the activity and kills the process.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        assertEquals("", last("isCloseForAndroid"));
        EgretNativeAndroid e = MainActivity.nativeAndroid;
        play("closeForAndroid", "");
        assertFalse(e.running);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        controller.pause().stop().destroy();
        // Destroying the activity must release two wall views and then a streamer view, in this
        // order, as well as the b1 banner.
        assertTrue(logs("TuiA").contains("FoxWallView.destroy\nFoxWallView.destroy\nFoxStreamerView.destroy"));
        assertTrue(logs("anythink").contains("ATBannerView.destroy placementId=b1"));
    }

    /**
     * Simulates leaving the app for ms milliseconds by backdating the private oldTime field before
     * the restart; returns the next activity started, or null.
     */
    private Intent background(long ms) throws Exception {
        shadowOf(activity).clearNextStartedActivities();
        controller.pause().saveInstanceState(new Bundle()).stop();
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("oldTime");
        f.setAccessible(true);
        f.set(activity, System.currentTimeMillis() - ms);
        controller.restart().resume();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashIdKeptAndShownAfterBackground() throws Exception {
        // An empty levelFive message leaves the stored splash ID at sp9.
        play("levelFive", "sp9");
        play("levelFive", "");
        assertEquals("sp9", activity.getSharedPreferences("SPLASH_ADID", 0).getString("splashId", ""));
        // A new launch reads the stored ID: removing the login image starts the splash for sp9. A
        // return after 29 s starts nothing, and one after 31 s starts TopOnSplash with type 102.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        play("JS_removeLoginIMG", "");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("sp9", i.getStringExtra("splash_rit"));
        assertNull(background(29000));
        i = background(31000);
        assertEquals(TopOnSplash.class.getName(), i.getComponent().getClassName());
        assertEquals("102", i.getStringExtra("splash_type"));
    }

    @Test
    public void splashActivityShowsThenFinishes() {
        // Placement sp1 is loaded with type 101; the ad is shown after the first idle, and the
        // activity finishes within 3 s of looper time.
        Intent i = new Intent(activity, TopOnSplash.class).putExtra("splash_rit", "sp1").putExtra("splash_type", "101");
        TopOnSplash s = Robolectric.buildActivity(TopOnSplash.class, i).setup().get();
        idle();
        assertTrue(logs("anythink").contains("show TopOnSplash scenario=101"));
        assertFalse(s.isFinishing());
        idleFor(3000);
        assertTrue(s.isFinishing());
        // With sp2 listed in ATStandIn.noFill, the activity finishes straight after loading.
        ATStandIn.noFill.add("sp2");
        s = Robolectric.buildActivity(TopOnSplash.class, i.putExtra("splash_rit", "sp2")).setup().get();
        idle();
        assertTrue(s.isFinishing());
    }
}
