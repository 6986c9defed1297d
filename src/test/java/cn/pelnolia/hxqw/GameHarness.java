/*
 * Base class for the Robolectric tests. Before each test it calls ATStandIn.reset, takes
 * MainActivity through its full launch lifecycle and runs the main looper, so every test starts
 * from a fresh app. play, sentTo and last then drive the game interfaces and read back
 * nativeAndroid.sent, whose entries are name and message pairs.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anythink.core.api.ATStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launches the app from its manifest and plays the game's side through the Egret stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() {
        ATStandIn.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The game calls the interface registered under name. */
    protected void play(String name, String message) {
        // Fails the test at once for an unregistered name, then idles so that work posted by the
        // call runs before the test checks results.
        assertTrue("no interface " + name, MainActivity.nativeAndroid.callFromGame(name, message));
        idle();
    }

    /** The messages the app sent the game under name, oldest first. */
    protected List<String> sentTo(String name) {
        List<String> out = new ArrayList<>();
        for (String[] m : MainActivity.nativeAndroid.sent) {
            if (m[0].equals(name)) {
                out.add(m[1]);
            }
        }
        return out;
    }

    /** The latest message sent under name, or null. */
    protected String last(String name) {
        List<String> all = sentTo(name);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    protected void clearSent() {
        MainActivity.nativeAndroid.sent.clear();
    }

    protected void idle() {
        // Runs only tasks already due; idleFor also moves the clock forward so that delayed tasks
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due on the main looper. */
    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
