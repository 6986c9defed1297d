/*
 * Checks MainActivity's TuiA ad views. JS_removeLoginIMG hides the login image, starts the splash,
 * and loads two FoxWallView placements and one FoxStreamerView; after that, game calls place and
 * hide these views. Loads are counted from the TuiA log by prefix. The static FoxWallView.noFill
 * makes chosen ids fail, so retry timing can be stepped with idleFor, and packageChannel decides
 * which views load at all.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import com.mediamain.android.view.FoxBaseView;
import com.mediamain.android.view.FoxStreamerView;
import com.mediamain.android.view.FoxWallView;
import com.mediamain.android.view.interfaces.FoxListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class TuiATest extends GameHarness {
    @After
    public void clearNoFill() {
        // noFill is static and would carry into the next test.
        FoxWallView.noFill.clear();
    }

    /**
     * Reads a private field declared on class c, which may be a superclass of the object's class,
     * as FoxBaseView is for the banner view.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private long loads(String prefix) {
        return ShadowLog.getLogsForTag("TuiA").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private void at(View view, int vis, float x, float y) {
        assertEquals(vis, view.getVisibility());
        // A delta of 0 demands exact positions.
        assertEquals(x, view.getX(), 0);
        assertEquals(y, view.getY(), 0);
    }

    @Test
    public void removeLoginImageStartsSplashAndLoadsTuiA() throws Exception {
        View image = (View) field(MainActivity.class, activity, "image");
        assertEquals(View.VISIBLE, image.getVisibility());
        play("JS_removeLoginIMG", "");
        // simulator reports 0 for the default fingerprint and 1 after a generic emulator
        // fingerprint is set.
        assertEquals("0", last("simulator"));
        assertEquals(View.GONE, image.getVisibility());
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopOnSplash.class.getName(), splash.getComponent().getClassName());
        assertEquals("b100000000000001", splash.getStringExtra("splash_rit"));
        assertEquals("101", splash.getStringExtra("splash_type"));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // pixels sends width and height as floats joined by a semicolon.
        assertEquals((float) dm.widthPixels + ";" + (float) dm.heightPixels, last("pixels"));
        assertEquals(1, loads("FoxWallView.loadAd 360001"));
        assertEquals(1, loads("FoxWallView.loadAd 360002"));
        assertEquals(1, loads("FoxStreamerView.loadAd 360003"));
        ShadowBuild.setFingerprint("generic/sdk/x86");
        play("JS_removeLoginIMG", "");
        assertEquals("1", last("simulator"));
    }

    @Test
    public void showAndHideAtPositions() {
        play("JS_removeLoginIMG", "");
        View game = v(R.id.TMAw1), tx = v(R.id.TMAw2), banner = v(R.id.TMBrView);
        play("gameForShow", "500;120");
        // Payloads are x and y; 500;120 puts the game wall at 420,120, 300;50 the text wall at
        // 180,50, and 400;300 the banner at 100,240.
        at(game, View.VISIBLE, 420, 120);
        play("gameForHide", "");
        assertEquals(View.GONE, game.getVisibility());
        play("txForShow", "300;50");
        at(tx, View.VISIBLE, 180, 50);
        play("txForHide", "");
        assertEquals(View.GONE, tx.getVisibility());
        play("txTuiaBannerADShow", "400;300");
        at(banner, View.VISIBLE, 100, 240);
        play("txTuiaBannerADHide", "");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void showNeedsLoadAndKeepsPlaceWithoutTwoFields() {
        View game = v(R.id.TMAw1), banner = v(R.id.TMBrView);
        play("gameForHide", "");
        play("txForHide", "");
        play("txTuiaBannerADHide", "");
        play("gameForShow", "500;120");
        play("txTuiaBannerADShow", "400;300");
        // Before JS_removeLoginIMG nothing is loaded, so shows leave the views GONE at the origin.
        at(game, View.GONE, 0, 0);
        at(banner, View.GONE, 0, 0);
        play("JS_removeLoginIMG", "");
        play("gameForShow", "500;120");
        play("gameForHide", "");
        // With fewer than two fields the view shows again at its last position; the never-placed
        // banner shows at 0,0.
        play("gameForShow", "");
        at(game, View.VISIBLE, 420, 120);
        play("gameForShow", "90");
        at(game, View.VISIBLE, 420, 120);
        play("txTuiaBannerADShow", "90");
        at(banner, View.VISIBLE, 0, 0);
    }

    @Test
    public void packGatesAndNegativeBannerId() throws Exception {
        Object tuiA = field(MainActivity.class, activity, "tuiACollection");
        // A negative id passed straight to loadTXWallBannerView loads nothing.
        tuiA.getClass().getMethod("loadTXWallBannerView", int.class, FoxStreamerView.class, String.class)
                .invoke(tuiA, -5, v(R.id.TMBrView), "");
        idle();
        assertEquals(0, loads("FoxStreamerView.loadAd"));
        play("JS_removeLoginIMG", "");
        // Packs 1, 3 and 4 skip both walls, and only pack 4 loads the streamer banner.
        for (int pack : new int[] {1, 3, 4}) {
            ShadowLog.clear();
            AFApplication.getInstance().packageChannel = pack;
            play("JS_removeLoginIMG", "");
            assertEquals("pack " + pack, 0, loads("FoxWallView.loadAd"));
            assertEquals("pack " + pack, pack == 4 ? 1 : 0, loads("FoxStreamerView.loadAd 360003"));
        }
        // With packageChannel left at 4, the banner shows but neither wall does.
        play("txTuiaBannerADShow", "400;300");
        assertEquals(View.VISIBLE, v(R.id.TMBrView).getVisibility());
        play("gameForShow", "500;120");
        play("txForShow", "");
        assertEquals(View.GONE, v(R.id.TMAw1).getVisibility());
        assertEquals(View.GONE, v(R.id.TMAw2).getVisibility());
    }

    @Test
    public void retryDelaysSharedCountAndBanner40007() throws Exception {
        FoxWallView.noFill.add(360001);
        play("JS_removeLoginIMG", "");
        // failure 1 (then reset by the banner's success), failures 1-3 retry after 1000 ms
        for (int n = 2; n <= 5; n++) {
            idleFor(1000);
            assertEquals(n, loads("FoxWallView.loadAd 360001"));
        }
        // Past three failures the wall waits about 10 s: still five loads at 9.5 s, a sixth by
        // 10.1 s.
        idleFor(9500);
        assertEquals(5, loads("FoxWallView.loadAd 360001"));
        idleFor(600);
        assertEquals(6, loads("FoxWallView.loadAd 360001"));
        FoxWallView.noFill.clear();
        idleFor(10000);
        assertEquals(7, loads("FoxWallView.loadAd 360001"));
        // The successful seventh load stops further retries.
        idleFor(30000);
        assertEquals(7, loads("FoxWallView.loadAd 360001"));
        FoxListener banner = (FoxListener) field(FoxBaseView.class, v(R.id.TMBrView), "listener");
        // Code 40007 on the streamer banner is never retried, even after 20 s; any other code,
        // such as 40001, retries after 1 s.
        banner.onFailedToReceiveAd(40007, "stop");
        idleFor(20000);
        assertEquals(1, loads("FoxStreamerView.loadAd 360003"));
        banner.onFailedToReceiveAd(40001, "no fill");
        idleFor(1000);
        assertEquals(2, loads("FoxStreamerView.loadAd 360003"));
    }
}
